package net.minecraft;

/** Stand-in for Minecraft's error for a malformed resource id. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
