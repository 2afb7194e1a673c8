/*
 * Callbacks a dial screen implements for ad results: a success and failure pair for the title ad
 * and for the list.
 */
package com.alsavo.wecall.iviews;

import com.alsavo.wecall.bean.AdBean;

import java.util.List;

public interface IView {
    interface IDialView {
        void getTitleAdSuccess(AdBean adBean);

        void getTitleAdFailed(String s);

        void getAdSuccess(List<AdBean> datas);

        void getAdFailed(String s);
    }
}
