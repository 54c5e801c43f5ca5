/*
 * Holds a list of Node objects for one XPath evaluation, starting empty after construction.
 */
package com.jalbenex.realbird.ireader.crawler.xpath.core;

import cn.wanghaomiao.xpath.model.Node;

import java.util.LinkedList;

/**
 * 缓存每次新建的临时节点
 */
public class XContext {
    public LinkedList<Node> xpathTr;
    public XContext(){
        if(xpathTr==null)
            xpathTr = new LinkedList<Node>();
    }
}
