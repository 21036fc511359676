package com.drametro.parent.utils;

/**
 * The picture-loading task that LoadedDrawable holds a placeholder for; LoadedDrawable only names
 * the type, and nothing in the app starts such a task.
 */
public class AsyncLoadImageTask {
}
