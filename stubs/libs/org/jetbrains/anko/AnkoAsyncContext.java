package org.jetbrains.anko;

/**
 * Small replacement for Anko's AnkoAsyncContext (org.jetbrains.anko, not served): what a doAsync
 * task runs in; nothing in the app reads from it.
 */
public class AnkoAsyncContext<T> {
}
