package com.norvato.activity;

/**
 * Base of the plain screens; the preference and toast helpers come from BaseFragmentActivity.
 */
public class BaseActivity extends BaseFragmentActivity {
}
