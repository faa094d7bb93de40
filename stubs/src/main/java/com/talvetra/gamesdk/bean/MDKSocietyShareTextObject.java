/*
 * Stand-in for the Momo game SDK's text share (com.talvetra.gamesdk.bean.MDKSocietyShareTextObject).
 */
package com.talvetra.gamesdk.bean;

public class MDKSocietyShareTextObject extends MDKSocietyShareObject {
}
