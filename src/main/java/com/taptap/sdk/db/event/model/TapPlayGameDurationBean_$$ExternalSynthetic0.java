/*
 * Empty public class declaring no fields, constructors or methods.
 */
package com.taptap.sdk.db.event.model;

public class TapPlayGameDurationBean_$$ExternalSynthetic0 {}
