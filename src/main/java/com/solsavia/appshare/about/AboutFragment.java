/*
 * Loads a list of headers and their items from an XML raw resource and shows them as a vertical
 * list of headers, each holding its own grid of item cards. onCreate finds or adds a TaskFragment
 * under a fixed tag. onStart registers this fragment as its listener and starts the task only when
 * the task is neither running nor holding a result. runTask then parses the resource and stores
 * the header list in the task's results under key 0. onCreateView, onStart and onTaskComplete each
 * build a HeaderAdapter from that same entry, so a result that already exists is shown without
 * parsing again.
 */
package com.solsavia.appshare.about;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.appshare.R;
import com.solsavia.appshare.extras.TaskFragment;
import com.solsavia.appshare.extras.TaskListener;
import com.solsavia.appshare.extras.TaskStatusView;
import com.solsavia.appshare.skytrait.AnalyticsLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base about screen. Subclasses pick the XML raw resource, item icons and click handling, and this
 * class parses the resource on a TaskFragment and shows the headers in nested lists.
 */
public abstract class AboutFragment extends Fragment implements TaskListener {

	private TaskStatusView taskView;
	private RecyclerView recycler;
	private LinearLayoutManager layoutManager;	
	private HeaderAdapter adapter;
	
    private SharedPreferences preferences;       
    /**
     * The fixed tag lets onCreate find a task fragment already held by the fragment manager, so a
     * recreated screen reuses it rather than adding a second one.
     */
    private final String taskTag = "headers_task";
    private TaskFragment taskFragment;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		taskFragment = (TaskFragment)getFragmentManager().findFragmentByTag(taskTag);		
		
		// The task fragment is only added when it is absent; later steps use the taskFragment
		// field directly rather than looking it up again.
		if (taskFragment == null) {
	    	taskFragment = TaskFragment.newInstance();
	    	getFragmentManager().beginTransaction().add(taskFragment, taskTag).commit();
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		ArrayList<AboutHeader> headers;
		
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		this.recycler = (RecyclerView)view.findViewById(R.id.about_fragment_recycler);
		
		this.taskView = new TaskStatusView(getActivity(), inflater, (ViewGroup)view, (ViewGroup)view.findViewById(R.id.about_fragment_task_content_container));               
		this.layoutManager = new LinearLayoutManager(getActivity());
		
			
		// When a result already exists, for example after recreation, the adapter is built here
		// but attached in onViewCreated, once the recycler has its layout manager.
		if(taskFragment.hasResult()) {
			headers = (ArrayList)taskFragment.getResults().get(0);
			adapter = new HeaderAdapter(this, headers);
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		recycler.setHasFixedSize(true);
		recycler.setLayoutManager(layoutManager);
		
		// With no adapter yet, the status view is left alone until onStart or onTaskComplete fills
		// the list.
		if(adapter != null) {
			recycler.setAdapter(adapter);
        	taskView.hideStatus();		
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ArrayList<AboutHeader> headers;
		// The listener is set before the state checks so a task that finishes after this point
		// reports to this instance; onStop clears it again.
		taskFragment.setListener(this);
		
		// While the task is running nothing is done here, because onTaskComplete will attach the
		// adapter. A finished task whose view was made before the result arrived gets its adapter
		// here.
		if(!taskFragment.isRunning()) {
			if(!taskFragment.hasResult()) {
				taskFragment.start();
			}
			else {
				if(adapter == null) {
					headers = (ArrayList)taskFragment.getResults().get(0);
					adapter = new HeaderAdapter(this, headers);
					recycler.setAdapter(adapter);
		        	taskView.hideStatus();
				}
			}
		}
	}
	
	@Override
	public void onStop() {
		// Clearing the listener before stopping keeps the task from calling onTaskComplete on a
		// fragment that is no longer started.
		this.taskFragment.setListener(null);
		super.onStop();
	}
	
	@Override
	public void onTaskComplete(int result) {
		ArrayList<AboutHeader> headers;
		
		// Success is judged by hasResult rather than by the result argument. runTask stores
		// results only after a full parse, so a failed parse takes the error branch, which shows
		// the error status and logs an app_error event.
		if(taskFragment.hasResult()) {
			headers = (ArrayList)taskFragment.getResults().get(0);
			adapter = new HeaderAdapter(this, headers);
			recycler.setAdapter(adapter);
			taskView.hideStatus();
		}
		else {
			taskView.setMessage(getString(R.string.task_summary_error));
			taskView.setImage(R.drawable.ic_ui_task_error);
			taskView.showStatus();
			
			Bundle bundle = new Bundle();
			bundle.putString("description", "about_parser_task");
			AnalyticsLogger.logEvent(getActivity(), 
					"app_error", bundle, "AboutFragment");
		}
			
	}
	
	@Override
	public void onTaskUpdate(Object object) {}
	
	@Override
	public int runTask() {
		boolean result = false;
		
		ArrayList<AboutHeader> headers = new ArrayList<AboutHeader>();
		// Each map key is a result slot; slot 0 carries the parsed header list that every reader
		// above casts back to ArrayList.
		HashMap<Integer, ArrayList> values = new HashMap<Integer, ArrayList>();
		
		Activity activity = getActivity();
			
		try {
			InputStream inputStream = activity.getResources().openRawResource(getRawResId());
			AboutXmlHandler aboutXmlHandler = new AboutXmlHandler(activity, headers);
			// The handler clears and fills headers as SAX events arrive. Any parse or I/O error
			// jumps to the catch, so setResults and result = true run only after a complete parse.
			Xml.parse(inputStream, Xml.Encoding.UTF_8, aboutXmlHandler);
			inputStream.close();
			values.put(0, headers);
			taskFragment.setResults(values);
			result = true;
		} 
		catch (Exception ex) {
			AnalyticsLogger.logException(activity, "AboutFragment", ex);
		}	
		
		// -1 reports success to the task, 1 a failure
		return result ? -1 : 1;
	}
	
	@Override
	public void onTaskStart() {}
	
	public SharedPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * Each HeaderViewHolder reads this to size its staggered grid; the value comes from an integer
	 * resource, so it can differ per configuration.
	 */
	public int getColumnCount() {	
		return getResources().getInteger(R.integer.about_fragment_recycler_grid_column);		
	}
	
	public abstract void onItemClick(View view, AboutItem item);
	public abstract int getItemIcon(AboutItem item);
	public abstract int getRawResId(); 
}
