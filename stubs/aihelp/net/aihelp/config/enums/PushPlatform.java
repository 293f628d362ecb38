// Stand-in for AIHelp's PushPlatform (net.aihelp.config.enums): the service a push token belongs to.
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
