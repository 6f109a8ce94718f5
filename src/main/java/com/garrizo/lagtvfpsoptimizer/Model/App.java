/*
 * Holds one installed app for the lists: the PackageManager label and icon, and the package name
 * that identifies it.
 */
package com.garrizo.lagtvfpsoptimizer.Model;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lists show it: its label, package name and icon.
 */
public class App {
    public String name;
    public String pkgName;
    public Drawable icon;

    public App(String name, String pkgName, Drawable icon) {
        this.name = name;
        this.pkgName = pkgName;
        this.icon = icon;
    }
}
