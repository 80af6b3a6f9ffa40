package com.tortemex.campus.chb.ui;

/**
 * 防止重复点击：与 com.tortemex.util.ui.OnSingleClickListener 相同，短时间内的再次点击被丢弃。
 */
public abstract class OnSingleClickListener extends com.tortemex.util.ui.OnSingleClickListener {
}
