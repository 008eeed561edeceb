package com.brisara.basic.imagePicker.entity;

/**
 * Chooses how BaseImageActivity behaves; BATCH requires an imageList extra.
 */
public enum SelectType {
    BATCH,      //批量
    MULTIPLE,  //多张
    SINGLE,   //单选
    TAKE,   //拍照
    VIDEO,  //录像
}
