/*
 * Stands in for the Yixin SDK's message: its title and description.
 */
package im.yixin.sdk.api;

public class YXMessage {

    public String title;
    public String description;
}
