/*
 * Orders log levels; PPCore.isLoggable compares them by declaration order.
 */
package com.brareno.core;

/**
 * Log levels in rising order of importance; a level is logged when it is at or above the configured
 * one.
 */
public enum LogLevel {
	DEBUG, INFO;
}
