/*
 * Pairs a label with the command to run for it. The four-argument constructor keeps only text and
 * command; id and extra are not stored.
 */
package com.alsavo.wecall.bean;

public class DialogItem {
    private String text;
    private com.alsavo.wecall.bean.command.ICommand command;
    public String getText() { return text; }
    public com.alsavo.wecall.bean.command.ICommand getCommand() { return command; }
    public DialogItem(String text, com.alsavo.wecall.bean.command.ICommand command) { this.text = text; this.command = command; }
    public DialogItem(int id, String text, String extra, com.alsavo.wecall.bean.command.ICommand command) { this(text, command); }
}
