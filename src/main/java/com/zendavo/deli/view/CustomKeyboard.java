package com.zendavo.deli.view;

/** 自定义密码键盘 **/
public class CustomKeyboard {
}
