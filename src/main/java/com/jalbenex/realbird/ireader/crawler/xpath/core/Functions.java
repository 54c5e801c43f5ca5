/*
 * Implements the functions an XPath evaluator can call on jsoup elements. The list forms wrap, for
 * each element, its own text, full text, inner or outer HTML, or first number as JXNode text
 * nodes. The single-element forms return strings, position tests and a substring check. Positions
 * come from CommonUtil counting among same-tag siblings starting at 1, as first() and last() rely
 * on.
 */
package com.jalbenex.realbird.ireader.crawler.xpath.core;

import cn.wanghaomiao.xpath.model.JXNode;
import cn.wanghaomiao.xpath.util.CommonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 功能扩展函数
 * 目前支持XPath函数：node(),text()，num()
 * 扩展函数：last(),first(),postion(),contains(),
 */
public class Functions {

    /**
     * 获取匹配到的多个元素的文本内容，去除子元素文本
     * @param elements
     * @return
     */
    public List<JXNode> text(Elements elements){
        // Elements are visited in order, so output order matches input order; null or empty input
        // yields an empty list.
        List<JXNode> nodes = new LinkedList<JXNode>();
        if(elements!=null  && elements.size()>0){
            for(Element element:elements){
                //特殊处理，如果节点是script，选取节点全部内容作为文本
                if(element.nodeName().equals("script")){
                    // data() gives the raw script body, which ownText would leave empty since
                    // script content is held as data rather than text.
                    nodes.add(JXNode.t(element.data()));
                }else{
                    nodes.add(JXNode.t(element.ownText()));
                }
            }
        }
        return nodes;
    }

    /**
     * 获取匹配到的多个元素的包括子元素的所有文本内容
     * @param elements
     * @return
     */
    public List<JXNode> allText(Elements elements){
        List<JXNode> nodes = new LinkedList<JXNode>();
        if(elements!=null  && elements.size()>0){
            for(Element element:elements){
                // Unlike text(Elements), this includes the text of all descendants, not just the
                // element's own text nodes.
                nodes.add(JXNode.t(element.text()));
            }
        }
        return nodes;
    }

    /**
     * 获取匹配到的多个元素的包括子元素的所有html内容
     * @param elements
     * @return
     */
    public List<JXNode> html(Elements elements){
        List<JXNode> nodes = new LinkedList<JXNode>();
        if(elements!=null  && elements.size()>0){
            for(Element element:elements){
                // html() is inner HTML, without the element's own tag; outerHtml below includes
                // that tag.
                nodes.add(JXNode.t(element.html()));
            }
        }
        return nodes;
    }

    /**
     * 获取匹配到的多个元素的包括子元素的所有html内容
     * @param elements
     * @return
     */
    public List<JXNode> outerHtml(Elements elements){
        List<JXNode> nodes = new LinkedList<JXNode>();
        if(elements!=null  && elements.size()>0){
            for(Element element:elements){
                nodes.add(JXNode.t(element.outerHtml()));
            }
        }
        return nodes;
    }

    /**
     * 获取匹配到的多个元素的包括子元素的所有html内容
     * @param elements
     * @return
     */
    public List<JXNode> node(Elements elements){
        // Returns exactly what html() returns for the same input.
        return html(elements);
    }

    /**
     * 获取匹配到的多个元素的文本中的数字,默认匹配元素本节点文本
     * @param elements
     * @return
     */
    public List<JXNode> num(Elements elements){
        List<JXNode> nodes = new LinkedList<JXNode>();
        // Only null is checked here; an empty Elements simply loops zero times.
        if(elements!=null){
            // Compiled once per call and reused for every element.
            Pattern pattern = Pattern.compile("\\d+");
            for(Element element:elements){
                String str = element.ownText();
                Matcher matcher = pattern.matcher(str);
                // Only the first run of digits counts, and elements without digits add nothing, so
                // the result can be shorter than the input; own text "Ch 12 p 3" yields "12".
                if(matcher.find()){
                    nodes.add(JXNode.t(matcher.group()));
                }
            }
        }
        return nodes;
    }

    /**
     * 获取匹配到的单个元素的文本内容，去除子元素文本
     * @param element
     * @return
     */
    public String text(Element element){
        return element.ownText();
    }

    /**
     * 获取匹配到的单个元素的包括子元素的所有文本内容
     * @param element
     * @return
     */
    public String allText(Element element){
        return element.text();
    }

    /**
     * 判断是否是某类节点的最后一个
     * @param element
     * @return
     */
    public boolean last(Element element){
        // Index and count are both taken among same-tag siblings, the index starting at 1, so the
        // 3rd of 3 li elements gives 3 == 3 and is last.
        return CommonUtil.getElIndexInSameTags(element) == CommonUtil.sameTagElNums(element);
    }

    /**
     * 判断是否是某类节点的第一个
     * @param element
     * @return
     */
    public boolean first(Element element){
        // Indexes start at 1, so 1 means first among siblings with the same tag.
        return CommonUtil.getElIndexInSameTags(element)==1;
    }

    /**
     * 判断是第一个同级节点中的第几个
     * @param element
     * @return
     */
    public int position(Element element){
        // The 1-based index among same-tag siblings only, not among all siblings.
        return CommonUtil.getElIndexInSameTags(element);
    }

    /**
     * 判断字符串是否包含子字符串
     * @param src
     * @param regex
     * @return
     */
    public boolean contains(String src,String regex){
        // regex is matched as a literal substring; no regular expression is compiled. A null src
        // throws NullPointerException.
        return src.contains(regex);
    }
}
