/*
 * Abstract ViewGroup base that builds a LayoutInflater from its construction context, so
 * subclasses can inflate child layouts; subclasses still supply onLayout.
 */
package com.galvirel.futuresnews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class MainActivitySubviewBase extends ViewGroup {
	   private LayoutInflater layoutInflater;

	public MainActivitySubviewBase(Context context) {
		super(context);
		setLayoutInflater(LayoutInflater.from(context));
	}
	public MainActivitySubviewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutInflater(LayoutInflater.from(context));
	}

	protected LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	/**
	 * Private, so the inflater is set only by the constructors.
	 */
	private void setLayoutInflater(LayoutInflater layoutInflater) {
		this.layoutInflater = layoutInflater;
	}

}
