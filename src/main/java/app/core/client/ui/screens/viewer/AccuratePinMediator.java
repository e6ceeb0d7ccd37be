package app.core.client.ui.screens.viewer;

/**
 * What the viewer's controls are laid out against: the presenter of the viewer in use
 * (ViewerPresenter), which places the viewer's own on-screen controls.
 */
public interface AccuratePinMediator {
}
