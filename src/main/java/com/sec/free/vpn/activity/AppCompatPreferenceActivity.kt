/*
 * Gives the framework PreferenceActivity AppCompat features by routing action bar, menu, title and
 * content calls, along with each lifecycle callback, to one AppCompatDelegate. Content set through
 * setContentView or addContentView is placed by the delegate, which is what lets
 * setSupportActionBar attach a Toolbar there.
 */
package com.sec.free.vpn.activity

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceActivity
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    /**
     * Created lazily on first use with no callback, then reused for every forwarded call.
     */
    private val delegate :AppCompatDelegate by lazy {
        AppCompatDelegate.create(this, null)
    }

    fun setSupportActionBar(toolbar: Toolbar?) {
        delegate.setSupportActionBar(toolbar)
    }

    override fun addContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.addContentView(view, params)
    }

    val supportActionBar: ActionBar?
        get() = delegate.supportActionBar

    override fun getMenuInflater(): MenuInflater {
        return delegate.menuInflater
    }

    override fun invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view factory is installed and the delegate is created before super.onCreate, so
        // later inflation already goes through AppCompat.
        delegate.installViewFactory()
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The delegate is torn down only after the framework's own onDestroy has run.
        super.onDestroy()
        delegate.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.onPostResume()
    }

    override protected fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    /**
     * Forwarding the title keeps the support action bar in step with the activity title.
     */
    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        delegate.setTitle(title)
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        delegate.setContentView(layoutResID)
    }

    override fun setContentView(view: View) {
        delegate.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.setContentView(view, params)
    }
}
