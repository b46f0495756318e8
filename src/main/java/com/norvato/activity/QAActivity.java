package com.norvato.activity;

/**
 * 常见问题：the common questions page, shown as WebEventActivity shows a page
 */
public class QAActivity extends WebEventActivity {

    @Override
    protected String pageTitle() {
        return "常见问题";
    }

    @Override
    protected String pageUrl() {
        return "http://m.travel-app.example//Travel/qa";
    }
}
