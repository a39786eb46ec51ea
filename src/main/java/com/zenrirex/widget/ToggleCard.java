/*
 * A card that works as a two-state checkable toggle. A click flips its checked flag, notifies up
 * to two toggle listeners, and recolors the card background and the text of its first child from
 * paired on and off colors. Each constructor reads the colors and the initial checked state from
 * styled XML attributes, then registers the card as its own click handler.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.zenrirex.rblibv2.R;

public class ToggleCard extends CardView implements View.OnClickListener, Checkable {
	
	public ToggleCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(attrs);
        
		installClickHandler();
	}

	public ToggleCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		readAttributes(attrs);

		installClickHandler();
	}
	
	/**
	 * Called on click, after the toggle; nowChecked is the card's checked field as read at the
	 * time of each call.
	 */
	public interface OnToggleListener {
		public void		onCardToggled(ToggleCard card, boolean nowChecked);
	}

	//----------------------------------------------------
	// Public methods:
	//----------------------------------------------------

	public OnToggleListener getListener() {
		return listener;
	}

	public int getOffBackgroundColor() {
		return offBackgroundColor;
	}

	public int getOffTextColor() {
		return offTextColor;
	}

	public int getOnBackgroundColor() {
		return onBackgroundColor;
	}

	public int getOnTextColor() {
		return onTextColor;
	}

	@Override
	public boolean	isChecked() {
		return checked;
	}

	public void setListener(OnToggleListener listener) {
		this.listener = listener;
	}

	/**
	 * A second listener slot beside setListener; onClick notifies both, this one after the other.
	 */
	public void setOnCheckedChangeWidgetListener(OnToggleListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	/**
	 * Changes state and colors only; listeners are notified solely from onClick.
	 */
	@Override
	public void	setChecked(boolean checked) {
		this.checked	= checked;
		updateColors();
	}

	public void setOffBackgroundColor(int offBackgroundColor) {
		this.offBackgroundColor = offBackgroundColor;
		updateColors();
	}

	public void setOffTextColor(int offTextColor) {
		this.offTextColor = offTextColor;
		updateColors();
	}

	public void setOnBackgroundColor(int onBackgroundColor) {
		this.onBackgroundColor = onBackgroundColor;
		updateColors();
	}

	public void setOnTextColor(int onTextColor) {
		this.onTextColor = onTextColor;
		updateColors();
	}
	
	/**
	 * 	Set the text of the one and only sub text view. The text view has to be
	 * 	at index zero of the card.
	 * @param text	The text to set.
	 */
	public	void setText(CharSequence text) {
		if (getTextView() != null) {
			getTextView().setText(text);
		}
	}

	@Override
	public void	toggle() {
		setChecked(!checked);
	}
	

	//----------------------------------------------------
	// Private methods:
	//----------------------------------------------------
	
	/**
	 * 	Do a bit of style introspection within this class in case this ToggleCard
	 * 	is declared to have a style with some of the attributes.
	 * @param attrs
	 */
	private	void	readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleCard);

		// A default of 0 leaves a color unset, so updateColors skips that color pair.
		onBackgroundColor	= a.getColor(R.styleable.ToggleCard_onColor, 0);
		offBackgroundColor	= a.getColor(R.styleable.ToggleCard_offColor, 0);
		
		onTextColor			= a.getColor(R.styleable.ToggleCard_onTextColor, 0);
		offTextColor		= a.getColor(R.styleable.ToggleCard_offTextColor, 0);
		
		checked	= a.getBoolean(R.styleable.ToggleCard_isChecked, false);
		a.recycle();
	}
	
	private	void	installClickHandler() {
		// Goes through the superclass because this class's own setOnClickListener throws.
		super.setOnClickListener(this);
	}

	private	void	updateColors() {
		// Each pair is applied only when both its on and off values are non-zero. For example, if
		// onTextColor is set but offTextColor is 0, the text color is left untouched.
		if ((onBackgroundColor != 0) && (offBackgroundColor != 0)) {
			setCardBackgroundColor(isChecked() ? onBackgroundColor : offBackgroundColor);			
		}
		
		if ((getTextView() != null) && (onTextColor != 0) && (offTextColor != 0)) {
			getTextView().setTextColor(isChecked() ? onTextColor : offTextColor);			
		}
	}
	
	private TextView getTextView() {
		// The first child is looked up once and cached after a non-null result. With no children
		// this returns null, and setText and updateColors skip the text.
		if (titleView == null) {
			titleView	= (TextView)getChildAt(0);
		}
		
		return titleView;
	}

	//----------------------------------------------------
	// Overrides:
	//----------------------------------------------------
	
	@Override
	public void onClick(View v) {
		// Toggles first so listeners see the new state. A listener may call setChecked, and the
		// listener called after it then reads that changed value.
		toggle();
		if (listener != null) {
			listener.onCardToggled(this, checked);
		}
		
		if (checkedChangeListener != null) {
			checkedChangeListener.onCardToggled(this, checked);			
		}
		
		// Recolors again so the card matches whatever state the listeners left behind.
		updateColors();
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation finishes, so this is the first point where the text
		// child's color can be applied.
		updateColors();
	}
	
	/**
	 * Method is not supported for {@link ToggleCard} and will throw a
	 * {@link UnsupportedOperationException} if you call it.	 */
	@Override
	public	void	setOnClickListener(@Nullable OnClickListener l) {
		throw new UnsupportedOperationException();
	}
	
	//----------------------------------------------------
	// Private stuff:
	//----------------------------------------------------

	private int						onBackgroundColor, offBackgroundColor;
	private int						onTextColor, offTextColor;

	private OnToggleListener		listener, checkedChangeListener;
	private TextView				titleView;
	
	//	true if we're checked (i.e. toggled on);
	private boolean					checked;
}
