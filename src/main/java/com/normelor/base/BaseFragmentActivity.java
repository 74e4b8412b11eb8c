package com.normelor.base;

/**
 * Base of the screens that host fragments (getSupportFragmentManager comes with AppCompatActivity);
 * it shares everything with BaseActivity.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
