package com.karumi.dexter.listener;

/**
 * Stand-in for Dexter's PermissionGrantedResponse (see com.karumi.dexter.Dexter); the app reads nothing from it.
 */
public class PermissionGrantedResponse {
}
