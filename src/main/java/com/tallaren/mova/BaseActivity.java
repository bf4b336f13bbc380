/*
 * Keeps the shared ActivityRegistry in step with activity lifetimes: each instance registers
 * itself after the base onCreate runs and unregisters after finish, while onNewIntent only defers
 * to the platform.
 */
package com.tallaren.mova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.api.ActivityRegistry;

public class BaseActivity extends Activity
{
    @Override
    public void finish()
    {
        super.finish();
        ActivityRegistry.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityRegistry.getInstance().registerActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }
}
