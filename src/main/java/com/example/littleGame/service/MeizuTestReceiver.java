/*
 * Inherits all push handling from MeizuPushReceiver and adds nothing of its own.
 */
package com.example.littleGame.service;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
