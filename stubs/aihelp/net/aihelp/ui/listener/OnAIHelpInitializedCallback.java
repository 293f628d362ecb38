// Stand-in for AIHelp's OnAIHelpInitializedCallback (net.aihelp.ui.listener): told once AIHelp is ready.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
