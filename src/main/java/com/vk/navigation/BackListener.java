package com.vk.navigation;

/** A view that handles the back key first: true when it used the press. */
public interface BackListener {

    boolean onBackPressed();
}
