package com.jalbenex.realbird.ireader.crawler.xpath.core;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 描述: xpath轴选择器
 */
public class AxisSelector {
    /**
     * 选择自身节点
     * @param element
     * @return
     */
    public  Elements self(Element element){
        return new Elements(element);
    }

    /**
     * 选择父节点
     * @return
     */
    public  Elements parent(Element element){
        // A node without a parent yields whatever parent() returns, wrapped as a single entry.
        return new Elements(element.parent());
    }

    /**
     * 选择所有子节点
     * @param element
     * @return
     */
    public  Elements child(Element element){
        return element.children();
    }

    /**
     * 选择所有祖先节点
     * @param element
     * @return
     */
    public  Elements ancestor(Element element){
        // Nearest parent comes first and the document root last.
        return element.parents();
    }

    /**
     * 选择所有祖先节点和自身节点
     * @param element
     * @return
     */
    public  Elements ancestorOrSelf(Element element){
        Elements elements = element.parents();
        // Self is appended after the root, so the list is not in document order.
        elements.add(element);
        return elements;
    }

    /**
     * 选择所有自身子孙节点
     * @param element
     * @return
     */
    public  Elements descendant(Element element){
        // getAllElements starts with the element itself, which is not its own descendant.
        Elements elements = element.getAllElements();
        elements.remove(0);
        return elements;
    }

    /**
     * 选择自身及其所有子孙节点
     * @param element
     * @return
     */
    public  Elements descendantOrSelf(Element element){
        // getAllElements already holds the element itself, first.
        return element.getAllElements();
    }

    /**
     * 选择自身之前的同级兄弟节点
     * @param element
     * @return
     */
    public  Elements precedingSibling(Element element){
        Elements elements = new Elements();
        // Walks backward, so the nearest sibling comes first and the list runs in reverse document
        // order.
        Element it = element.previousElementSibling();
        while (it!=null){
            elements.add(it);
            it = it.previousElementSibling();
        }
        return elements;
    }

    /**
     * 选择自身之前的第一个同级兄弟节点
     * @param element
     * @return
     */
    public  Elements precedingSiblingOne(Element element){
        Elements elements = new Elements();
        if(element.previousElementSibling()!=null)
            elements.add(element.previousElementSibling());
        return elements;
    }

    /**
     * 选择自身之后的同级兄弟节点
     * @param element
     * @return
     */
    public  Elements followingSibling(Element element){
        Elements elements = new Elements();
        // Walks forward, so the list is in document order, nearest sibling first.
        Element it = element.nextElementSibling();
        while (it!=null){
            elements.add(it);
            it = it.nextElementSibling();
        }
        return elements;
    }

    /**
     * 选择自身之后的第一个同级兄弟节点
     * @param element
     * @return
     */
    public  Elements followingSiblingOne(Element element){
        Elements elements = new Elements();
        if(element.nextElementSibling()!=null)
            elements.add(element.nextElementSibling());
        return elements;
    }

    /**
     * 选择自身及自身之前自身之后的同级兄弟节点
     * @param element
     * @return
     */
    public  Elements sibling(Element element){
        // siblingElements leaves the element itself out, so only the siblings before and after are
        // returned.
        return element.siblingElements();
    }
}
