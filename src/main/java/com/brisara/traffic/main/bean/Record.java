/*
 * Serializable page of results: page count, total, size and the records of type T.
 */
package com.brisara.traffic.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据
 */

public class Record<T> implements Serializable {
    public int pages;
    public int total;
    public int size;
    public List<T> records;
}
