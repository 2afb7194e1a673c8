/*
 * One action with no arguments or result, run through excute.
 */
package com.alsavo.wecall.bean.command;

public interface ICommand {
    void excute();
}
