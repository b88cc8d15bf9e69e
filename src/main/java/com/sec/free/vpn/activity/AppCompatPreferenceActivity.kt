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

/**
 * Gives a framework PreferenceActivity an AppCompat action bar and menu inflater by routing view
 * and lifecycle calls through one AppCompatDelegate.
 */
abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    /**
     * lazy creates a single delegate per activity on first access, which happens at the start of
     * onCreate.
     */
    private val delegate :AppCompatDelegate by lazy {
        AppCompatDelegate.create(this, null)
    }

    fun setSupportActionBar(toolbar: Toolbar?) {
        delegate.setSupportActionBar(toolbar)
    }

    override fun addContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.a(view, params)
    }

    val supportActionBar: ActionBar?
        get() = delegate.e()

    override fun getMenuInflater(): MenuInflater {
        return delegate.d()
    }

    override fun invalidateOptionsMenu() {
        delegate.g()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    /**
     * The delegate gets savedInstanceState before the framework onCreate runs. Reordering these
     * calls changes which one sees the state first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        delegate.f()
        delegate.a(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.i()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.b(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.j()
    }

    override protected fun onStop() {
        super.onStop()
        delegate.l()
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        delegate.setTitle(title)
    }

    /**
     * Every setContentView form goes to the delegate. The framework version would bypass the
     * AppCompat decor.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
        delegate.d(layoutResID)
    }

    override fun setContentView(view: View) {
        delegate.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.b(view, params)
    }
}
