package com.tortemex.campus.chb.entities;

/**
 * 讲座列表中的一项（LectureInfo 的 list 元素）
 */
public class LectureList {
}
