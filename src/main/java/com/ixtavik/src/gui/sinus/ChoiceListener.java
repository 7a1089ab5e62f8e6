/*
 * Callback that receives a DsdJob together with an OK or CANCEL choice.
 */
package com.ixtavik.src.gui.sinus;

import com.ixtavik.src.gui.main.DsdJob;

public interface ChoiceListener {
	public static enum Choice{OK,CANCEL};
	abstract void resolve(DsdJob sinus, Choice choice);
}
