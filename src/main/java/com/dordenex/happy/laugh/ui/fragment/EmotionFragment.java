/*
 * Shows one page of emotions. newInstance stores the list in the arguments as a Serializable, and
 * onCreateView reads it back into an EmotionPageView and hands that view the click listener. The
 * listener reaches the view only in onCreateView and is not saved in the arguments, so it must be
 * set before the view is created and is gone if the system recreates the fragment.
 */
package com.dordenex.happy.laugh.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.db.entity.Emotion;
import com.dordenex.ui.widget.swipeback.EmotionPageView;

import java.util.ArrayList;

/**
 * One page of the emotion panel: a grid of the emotions it is given.
 */
public class EmotionFragment extends Fragment {
	private EmotionPageView.OnEmotionItemClick mOnEmotionItemClick;

	public static EmotionFragment newInstance(ArrayList<Emotion> list) {
		EmotionFragment fragment = new EmotionFragment();
		Bundle args = new Bundle();
		// The list goes in the arguments so that it survives the fragment being recreated; Emotion
		// is Serializable for this.
		args.putSerializable("emotions", list);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnEmotionItemClick(EmotionPageView.OnEmotionItemClick on) {
		mOnEmotionItemClick = on;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EmotionPageView view = new EmotionPageView(getActivity(), (ArrayList<Emotion>) getArguments().getSerializable("emotions"));
		view.setOnEmotionItemClick(mOnEmotionItemClick);
		return view;
	}
}
