/*
 * Stand-in for the Momo game SDK's Chinese zodiac (com.talvetra.gamesdk.util.MDKZodiacType).
 */
package com.talvetra.gamesdk.util;

public enum MDKZodiacType {
    MDKZodiacTypeUnkonw, MDKZodiacTypeRat, MDKZodiacTypeOx, MDKZodiacTypeTiger, MDKZodiacTypeRabbit,
    MDKZodiacTypeDragon, MDKZodiacTypeSnake, MDKZodiacTypeHorse, MDKZodiacTypeGoat, MDKZodiacTypeMonkey,
    MDKZodiacTypeRooster, MDKZodiacTypeDog, MDKZodiacTypePig;

    /** The animal of a birth year (by calendar year; 1900 is a Rat year). */
    public static MDKZodiacType of(int year) {
        return values()[1 + Math.floorMod(year - 1900, 12)];
    }
}
