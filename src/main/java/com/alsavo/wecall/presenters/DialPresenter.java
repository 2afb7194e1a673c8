/*
 * Fetches ads from ApiConstant.getAdList with OkGo and reports them to the dial view. getTitleAd
 * and getAd share load, which differs only in which view callbacks it uses. Which kind of ads come
 * back is set by the caller's params and is not filtered here. A reply counts only when it parses
 * and its code is "1"; otherwise the list is empty.
 */
package com.alsavo.wecall.presenters;

import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.bean.AdBean;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.iviews.IView;
import com.alsavo.wecall.model.AdListModel;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Ad list (/ad/getList): type 1 the title-bar entry, type 2 the scrolling notices. */
public class DialPresenter extends BasePresenter<IView.IDialView> {
    public DialPresenter(IView.IDialView view) {
        super(view);
    }

    private void load(Map<String, Object> params, boolean title) {
        HttpParams p = new HttpParams();
        // Each value is sent as its String.valueOf text, so a null value goes out as "null".
        for (Map.Entry<String, Object> e : params.entrySet()) p.put(e.getKey(), String.valueOf(e.getValue()));
        OkGo.<String>get(ApiConstant.getAdList).tag(this).params(p).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                List<AdBean> list = new ArrayList<>();
                try {
                    AdListModel m = new Gson().fromJson(response.body(), AdListModel.class);
                    if (m != null && "1".equals(m.getCode()) && m.getData() != null)
                        for (AdListModel.DataBean d : m.getData()) {
                            AdBean b = new AdBean();
                            b.setName(d.getName());
                            b.setIcoUrl(d.getIcoUrl());
                            b.setGotoUrl(d.getGotoUrl());
                            b.setGotoType(d.getGotoType());
                            b.setPackgeName(d.getPackgeName());
                            list.add(b);
                        }
                } catch (RuntimeException e) {
                    // A parse failure is routed to onError with the same response, so the view
                    // gets the failure callback instead of an empty success.
                    onError(response);
                    return;
                }
                if (title) {
                    // Only the first entry is used for the title; an empty or rejected reply
                    // becomes a failure with "no ad".
                    if (list.isEmpty()) view.getTitleAdFailed("no ad");
                    else view.getTitleAdSuccess(list.get(0));
                } else view.getAdSuccess(list);
            }

            @Override
            public void onError(Response<String> response) {
                // String.valueOf gives "null" when the response carries no exception, as when a
                // parse failure is routed here.
                String s = String.valueOf(response.getException());
                if (title) view.getTitleAdFailed(s);
                else view.getAdFailed(s);
            }
        });
    }

    public void getTitleAd(Map<String, Object> params) {
        load(params, true);
    }

    public void getAd(Map<String, Object> params) {
        load(params, false);
    }
}
