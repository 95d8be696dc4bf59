/*
 * Inflates a layout holding a message TextView and lays a ScratchSurfaceView over it, so the
 * message appears as the cover is scratched off. Clear swaps in a new surface, which restores the
 * full cover and needs StartScratch again because the new surface starts with isStart false.
 * Percentage updates from the current surface are forwarded to this view's own listener.
 */
package com.velnotro.applib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotro.applib.R;

@SuppressLint("InflateParams")
public class ScratchView extends RelativeLayout{

	private Context context;
	private RelativeLayout scratch;
	private ScratchSurfaceView scratchSurfaceView;
	private TextView tvScratchMessage;
	private OnGetPercentageListener onGetPercentageListener;
	
	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ScratchView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		scratch = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.wayi_scratch, null);
		addView(scratch);
		tvScratchMessage = (TextView) scratch.findViewById(R.id.tvScratchMessage);
		addScratchSurfaceView();
	}
	
	private void addScratchSurfaceView(){
		// Removes the previous surface so that Clear never stacks one cover on another.
		if (scratchSurfaceView != null) {
			scratch.removeView(scratchSurfaceView);
		}
		scratchSurfaceView = new ScratchSurfaceView(context);
		scratchSurfaceView.SetOnGetPercentageListener(new ScratchSurfaceView.OnGetPercentageListener() {
			@Override
			public void getPercentage(float percentage) {
				// The outer field is read at each callback, so a listener set before or after
				// Clear is still reached. With no listener set, updates are dropped.
				if (onGetPercentageListener != null) {
					onGetPercentageListener.getPercentage(percentage);
				}
			}
		});
		// Added after the inflated children, so it draws on top of the message.
		scratch.addView(scratchSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void SetScratchMessage(String message){
		tvScratchMessage.setText(message);
	}
	
	public String GetScratchMessage(){
		return tvScratchMessage.getText().toString();
	}
	
	public void SetScratchColor(int color){
		tvScratchMessage.setTextColor(color);
	}
	
	public void SetScratchSize(int size){
		tvScratchMessage.setTextSize(size);
	}
	
	public void StartScratch(){
		scratchSurfaceView.StartScratch();
	}
	
	public void Clear(){
		addScratchSurfaceView();
	}
	
	public void SetOnGetPercentageListener(OnGetPercentageListener listener){
		onGetPercentageListener = listener;
	}
	
	public interface OnGetPercentageListener {
		void getPercentage(float percentage);
	}
}
