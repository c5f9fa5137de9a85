package com.vtosters.lite.ui.display;

/** Where posts are shown; active while that screen is shown. */
public class PostDisplayContext {
    private boolean active;

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
