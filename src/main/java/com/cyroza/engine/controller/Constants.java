package com.cyroza.engine.controller;

public class Constants {
	/** When true, BI data is sent with "testing"=1. */
	public static boolean DEBUG = false;
}
