package com.brisara.traffic.home.eventbus;

/**
 * 更新首页数量
 */
public class HomeFresh {
}
