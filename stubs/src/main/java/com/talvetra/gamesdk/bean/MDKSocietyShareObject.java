/*
 * Stand-in for the Momo game SDK's share content (com.talvetra.gamesdk.bean.MDKSocietyShareObject).
 */
package com.talvetra.gamesdk.bean;

public class MDKSocietyShareObject {
    public String content;
}
