package app.service;

// Held while service calls are pending; released once no service call is pending anymore.
public interface PendingCallback {
}
