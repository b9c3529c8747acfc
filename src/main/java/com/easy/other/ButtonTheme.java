/*
 * An immutable set of five image names for one style: the title bar's background and the title-bar
 * button's normal, pressed, selected and selected-pressed states.
 */
package com.easy.other;

/**
 * The image names of one style: its title bar's background and its title-bar buttons' states.
 */
public class ButtonTheme {

	private final String backgroundName;

	private final String normalBackground;

	private final String pressedBackground;

	private final String selectedBackground;

	private final String selectedPressedBackground;

	/**
	 * All arguments are plain strings, so swapping two in this order silently shows the wrong
	 * image for that state.
	 */
	public ButtonTheme(String backgroundName, String normalBackground, String pressedBackground, String selectedBackground, String selectedPressedBackground) {
		this.backgroundName = backgroundName;
		this.normalBackground = normalBackground;
		this.pressedBackground = pressedBackground;
		this.selectedBackground = selectedBackground;
		this.selectedPressedBackground = selectedPressedBackground;
	}

	public String getBackgroundName() {
		return backgroundName;
	}

	public String getNormalBackground() {
		return normalBackground;
	}

	public String getPressedBackground() {
		return pressedBackground;
	}

	public String getSelectedBackground() {
		return selectedBackground;
	}

	public String getSelectedPressedBackground() {
		return selectedPressedBackground;
	}
}
