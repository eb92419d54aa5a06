/*
 * Hosts an image-cropping screen. The caller hands in a bitmap with setBitmap() and a CropListener
 * with setListener(). onStart() then builds a CropView sized to the display, centres it in the
 * crop container, and wires eleven mode buttons plus OK, apply and cancel to one shared click
 * listener. Each mode button switches the crop view to the mode equal to its index and highlights
 * itself. OK and apply report the crop view's four edge positions through onApply, while cancel
 * calls onCancel.
 */
package com.fennolor.art.studio.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cas.snappy.photo.crown.editor.R;

public class CropFragment extends Fragment 
{
	Context context;
	/**
	 * Becomes true only once onStart() has built the crop view, so cancel and apply do nothing before
	 * that.
	 */
	boolean ready=false;
	CropView cropView;
	/**
	 * Reset to null in onStart() before being passed to the CropView constructor.
	 */
	String sourcePath;
	String outputName;
	/**
	 * Mode buttons, indexed so that buttons[i] selects crop mode i; filled in onStart() and read
	 * by selectMode(), which therefore must not run earlier.
	 */
	Button[] buttons;
	Activity activity;
	CropListener listener;
	/**
	 * Image to crop; read only when onStart() builds the crop view, so setBitmap() must be called
	 * before onStart() to take effect.
	 */
	Bitmap bitmap;
	
	/**
	 * One listener shared by every button; it forwards to myClickHandler(), which tells buttons
	 * apart by view id.
	 */
	View.OnClickListener clickListener=new ButtonClickListener();
	
	public interface CropListener
	{
		void onCancel();
		/**
		 * Receives the crop rectangle as the crop view's left, top, right and bottom positions at
		 * the moment of the click.
		 */
		void onApply(int left, int top, int right, int bottom);
	}
	
	public void setListener(CropListener listener)
	{
		this.listener=listener;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		final View fragmentView=inflater.inflate(R.layout.fragment_crop, container, false);
		final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.horizontalScrollView);
		final LinearLayout footer = (LinearLayout) fragmentView.findViewById(R.id.ll_fragment_crop_footer);
		// scroll past the first footer item, then back to the start
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
			}
		}, 500);
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		}, 1500);
		return fragmentView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = getActivity();
		this.activity=getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated( savedInstanceState);
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap=bitmap;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		sourcePath=null;
		outputName=null;
		ready=true;
		// Sized to the full display width and height in pixels, for example 1080 by 1920, rather
		// than to the container's size.
		cropView=new CropView(context, sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
		
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so together with CENTER_VERTICAL this centres the crop view
		// in its container.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		((RelativeLayout) getView().findViewById(R.id.crop_view_container)).addView(cropView, params);
		
		buttons=new Button[11];
		buttons[0]=(Button)getView().findViewById(R.id.button1);
		buttons[1]=(Button)getView().findViewById(R.id.button2);
		buttons[2]=(Button)getView().findViewById(R.id.button3);
		buttons[3]=(Button)getView().findViewById(R.id.button4);
		buttons[4]=(Button)getView().findViewById(R.id.button5);
		buttons[5]=(Button)getView().findViewById(R.id.button6);
		buttons[6]=(Button)getView().findViewById(R.id.button7);
		buttons[7]=(Button)getView().findViewById(R.id.button8);
		buttons[8]=(Button)getView().findViewById(R.id.button9);
		buttons[9]=(Button)getView().findViewById(R.id.button10);
		buttons[10]=(Button)getView().findViewById(R.id.button11);
		// The OK button and the two action buttons stay out of this array, so selectMode() never
		// restyles them.
		for(Button b:buttons) b.setOnClickListener(clickListener);
		
		((Button)getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);
		
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
		
		// Starts in mode 0 with the first button highlighted, so the highlight matches the view's
		// mode.
		selectMode(0);
		cropView.setMode(0);
	}
	
	public void notifyCancel()
	{
		// Calls the listener directly, without the ready check that cancelCrop() makes; a listener
		// must be set first.
		listener.onCancel();
	}
	
	/**
	 * Resets all eleven buttons to the plain border and dim text, then marks buttons[mode]; mode
	 * must be 0 to 10 or the array access throws.
	 */
	void selectMode(int mode)
	{
		for(int i=0;i<buttons.length;i++)
		{
			buttons[i].setBackgroundResource(R.drawable.crop_border);
			buttons[i].setTextColor(ContextCompat.getColor(getActivity(),R.color.black_50));
		}
		buttons[mode].setBackgroundResource(R.drawable.crop_border_selected);
		buttons[mode].setTextColor(ContextCompat.getColor(getActivity(),R.color.white_fa));
	}
	
	public void myClickHandler(View target)
	{
		int id=target.getId();
		// button1 to button11 map to modes 0 to 10, so button4 gives mode 3; the crop view's mode
		// and the highlight are always changed together.
		if(id==R.id.button1)
		{
			cropView.setMode(0);
			selectMode(0);
		}
		else if(id==R.id.button2)
		{
			cropView.setMode(1);
			selectMode(1);
		}
		else if(id==R.id.button3)
		{
			cropView.setMode(2);
			selectMode(2);
		}
		else if(id==R.id.button4)
		{
			cropView.setMode(3);
			selectMode(3);
		}
		else if(id==R.id.button5)
		{
			cropView.setMode(4);
			selectMode(4);
		}
		else if(id==R.id.button6)
		{
			cropView.setMode(5);
			selectMode(5);
		}
		else if(id==R.id.button7)
		{
			cropView.setMode(6);
			selectMode(6);
		}
		else if(id==R.id.button8)
		{
			cropView.setMode(7);
			selectMode(7);
		}
		else if(id==R.id.button9)
		{
			cropView.setMode(8);
			selectMode(8);
		}
		else if(id==R.id.button10)
		{
			cropView.setMode(9);
			selectMode(9);
		}
		else if(id==R.id.button11)
		{
			cropView.setMode(10);
			selectMode(10);
		}
		else if(id==R.id.button_ok||id==R.id.button_apply_action)
		{
			applyCrop();
		}
		else if(id==R.id.button_cancel_action)
		{
			cancelCrop();
		}
	}
	
	private void cancelCrop()
	{
		if(!ready) return;
		listener.onCancel();
	}
	
	private void applyCrop()
	{
		if(!ready) return;
		listener.onApply(
				cropView.getLeftPos(), 
				cropView.getTopPos(), 
				cropView.getRightPos(),
				cropView.getBottomPos());
	}
	
	class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			myClickHandler(view);
		}
	}
}
