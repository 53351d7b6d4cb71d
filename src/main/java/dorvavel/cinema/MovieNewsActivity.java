/*
 * Shows a pull-to-refresh list of movie news and, on a tap, a detail panel that slides in over the
 * list on the same screen. onCreate wires the views and the refresh gesture. A tap copies the
 * chosen item into DataManager's news-detail slot, starts loadDetailNews and plays showDetail, and
 * that request's callbacks fill the title and description from the slot. isDetailShow decides what
 * Back does: hide the panel with the reverse animation, or clear the root background and run the
 * exit animation. The activity-level OnAPILoadedListener callbacks serve the list load.
 */
package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.adapter.MovieNewsAdapter;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MovieNewsActivity extends BaseUIActivityAnim implements OnAPILoadedListener, AdapterView.OnItemClickListener {
	
	private FrameLayout networkError;
	private ProgressBar progressBar;
	private PullToRefreshListView listView;
	private MovieNewsAdapter adapter;
	
	private FrameLayout detailContainer;
	private TextView detailTextTitle;
	private TextView detailTextDesc;
	
	/**
	 * True from the moment showDetail starts until hideDetail starts, not when their animations
	 * finish; onClick and onBackPressed branch on it.
	 */
	private boolean isDetailShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_movie_news);
		
		// rootView, topContainer, btnBack, title and bottomContainer are not declared in this
		// class, so they are inherited fields that this layout fills in.
		rootView = (FrameLayout)this.findViewById(R.id.rootView);
		FontUtils.setRobotoFont(this.context, rootView);
		
		topContainer = (FrameLayout)this.findViewById(R.id.topContainer);
		btnBack = (FrameLayout)this.findViewById(R.id.btnBack);
		title = (TextView)this.findViewById(R.id.title);
		bottomContainer = (FrameLayout)this.findViewById(R.id.bottomContainer);
		
		networkError = (FrameLayout)this.findViewById(R.id.networkError);
		listView = (PullToRefreshListView)this.findViewById(R.id.listViewKu);
		progressBar = (ProgressBar)this.findViewById(R.id.progressBarKu);
		detailContainer = (FrameLayout)this.findViewById(R.id.detailContainer);
		// The detail panel starts hidden; showDetail makes it visible, and hideDetail hides it
		// again only when its slide-out ends.
		detailContainer.setVisibility(View.GONE);
		detailTextTitle = (TextView)this.findViewById(R.id.detailTitle);
		detailTextDesc = (TextView)this.findViewById(R.id.detailDesc);
		
		btnBack.setOnClickListener(this);
		
		// The tile repeats in both directions so a small bitmap fills the whole bottom area
		// instead of being stretched to it.
		final BitmapDrawable bg = (BitmapDrawable)Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// setBackground exists only from API 16 (Jelly Bean), so older devices take the deprecated
		// setBackgroundDrawable; the class-level TargetApi annotation keeps lint from flagging the
		// newer call.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
		{
			bottomContainer.setBackgroundDrawable(bg);
		}
		else
		{
			bottomContainer.setBackground(bg);
		}
		
		startFadeAnim();
		
		adapter = new MovieNewsAdapter(this,this);
		listView.setAdapter(adapter);
		// The pull header shows the time DataManager keeps for the stored news list.
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getListNewsJSONTime());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// A pull asks the adapter to reload news; onRefreshComplete in the list-level
				// callbacks ends the refreshing state.
				adapter.refreshNews();
			}
		});
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * The intent carries no extras, since the news list and detail come from DataManager.
	 */
	public static Intent createIntent(final Context context)
	{
		return new Intent(context,MovieNewsActivity.class);
	}
	
	/**
	 * Swaps list for detail with two parallel sets: the panel moves in from one screen width to
	 * the right over 500 ms while fading in over 800 ms, and the list moves one width to the left
	 * while fading out. The panel is made visible first so its animation can be seen; the list is
	 * set GONE only when its slide ends, so it stays drawn while leaving.
	 */
	private void showDetail()
	{
		rootView.setBackgroundResource(R.drawable.bg_gradasi);
		
		detailContainer.setVisibility(View.VISIBLE);
		isDetailShow = true;
		
		AnimationSet animDetail = new AnimationSet(true);
		// With viewWidth 1080 the panel starts 1080 px to the right, fully off screen, and ends at
		// offset 0.
		TranslateAnimation animDetail1 = new TranslateAnimation(viewWidth, 0, 0, 0);
		// Fill-after keeps each end state; without it the views would snap back to their start
		// position and opacity when the animation ends.
		animDetail1.setFillAfter(true);
		animDetail1.setDuration(500);
		AlphaAnimation animDetail2 = new AlphaAnimation(0, 1);
		animDetail2.setDuration(800);
		animDetail2.setFillAfter(true);
		animDetail.addAnimation(animDetail1);
		animDetail.addAnimation(animDetail2);
		
		AnimationSet animList = new AnimationSet(true);
		AlphaAnimation animList1 = new AlphaAnimation(1.0f,0);
		animList1.setDuration(800);
		animList1.setFillAfter(true);
		TranslateAnimation animList2 = new TranslateAnimation(0, viewWidth*-1, 0, 0);
		animList2.setFillAfter(true);
		animList2.setDuration(500);
		animList2.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.GONE);
			}
		});
		animList.addAnimation(animList1);
		animList.addAnimation(animList2);
		
		detailContainer.startAnimation(animDetail);
		listView.startAnimation(animList);
	}
	
	/**
	 * Mirror of showDetail: the list is made visible at once and slides back from the left while
	 * fading in, and the panel fades out and slides one width to the right; only when that slide
	 * ends is the panel set GONE, so it is not removed mid-animation.
	 */
	private void hideDetail()
	{
		// Both directions set the same gradient, so the root keeps it while either view moves;
		// only the leaving paths switch to the transparent colour.
		rootView.setBackgroundResource(R.drawable.bg_gradasi);
		
		listView.setVisibility(View.VISIBLE);
		isDetailShow = false;
		
		AnimationSet animDetail = new AnimationSet(true);
		AlphaAnimation animDetail1 = new AlphaAnimation(1.0f,0);
		animDetail1.setDuration(800);
		animDetail1.setFillAfter(true);
		TranslateAnimation animDetail2 = new TranslateAnimation(0,viewWidth, 0, 0);
		animDetail2.setFillAfter(true);
		animDetail2.setDuration(500);
		animDetail2.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				detailContainer.setVisibility(View.GONE);
			}
		});
		animDetail.addAnimation(animDetail1);
		animDetail.addAnimation(animDetail2);
		
		AnimationSet animList = new AnimationSet(true);
		TranslateAnimation animList1 = new TranslateAnimation(viewWidth*-1, 0, 0, 0);
		animList1.setFillAfter(true);
		animList1.setDuration(500);
		AlphaAnimation animList2 = new AlphaAnimation(0,1);
		animList2.setDuration(800);
		animList2.setFillAfter(true);
		animList.addAnimation(animList1);
		animList.addAnimation(animList2);
		
		detailContainer.startAnimation(animDetail);
		listView.startAnimation(animList);
	}
	
	@Override
	public void onClick(View v) 
	{
		// The back button follows the same rule as system Back: close an open detail panel,
		// otherwise leave the screen.
		if(v==btnBack)
		{
			if(isDetailShow==true)
			{
				hideDetail();
			}
			else
			{
				// The root background is cleared to transparent just before the exit animation
				// runs.
				rootView.setBackgroundResource(R.color.Transparan);
				doFinishAnimRoot();
			}
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Same branching as the back button, so the system Back key first closes an open detail
		// panel instead of leaving the activity.
		if(isDetailShow==true)
		{
			hideDetail();
		}
		else
		{
			rootView.setBackgroundResource(R.color.Transparan);
			doFinishAnimRoot();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		// Taps are ignored until at least one news item is loaded.
		if(DataManager.getInstance().getListNews().size()>=1)
		{
			// list positions are offset by one for the pull-to-refresh header
			DataManager.getInstance().setNewsDetail(DataManager.getInstance().getListNews().get(pos-1));
			
			// The chosen item is stored before the request starts because every callback below
			// reads the title and description back from getNewsDetail.
			ApiLoad.loadDetailNews(this, new OnAPILoadedListener(){
				@Override
				public void onAPISuccesLoad() 
				{
					progressBar.setVisibility(View.GONE);
					networkError.setVisibility(View.GONE);
					detailTextTitle.setText(DataManager.getInstance().getNewsDetail().getTitle());
					// The description is rendered as HTML only if non-null, not the literal text
					// "null" and longer than 4 characters; "<p/>" (length 4) gives the fallback
					// text, while "<p>Hi</p>" is rendered.
					if(DataManager.getInstance().getNewsDetail().getDescription()!=null&&!DataManager.getInstance().getNewsDetail().getDescription().equals("null")&&DataManager.getInstance().getNewsDetail().getDescription().length()>4)
						detailTextDesc.setText(Html.fromHtml(DataManager.getInstance().getNewsDetail().getDescription()));
					else
						detailTextDesc.setText("No Description Available");
				}
				
				@Override
				public void onAPIStartLoad() 
				{
					progressBar.setVisibility(View.VISIBLE);
					networkError.setVisibility(View.GONE);
					detailTextTitle.setText(DataManager.getInstance().getNewsDetail().getTitle());
					detailTextDesc.setText("Loading Description...");
				}
				
				@Override
				public void onAPIFailedLoad(String message) 
				{
					progressBar.setVisibility(View.GONE);
					networkError.setVisibility(View.GONE);
					detailTextTitle.setText(DataManager.getInstance().getNewsDetail().getTitle());
					// Failure uses the same test, so whatever description the detail slot holds is
					// still shown.
					if(DataManager.getInstance().getNewsDetail().getDescription()!=null&&!DataManager.getInstance().getNewsDetail().getDescription().equals("null")&&DataManager.getInstance().getNewsDetail().getDescription().length()>4)
						detailTextDesc.setText(Html.fromHtml(DataManager.getInstance().getNewsDetail().getDescription()));
					else
						detailTextDesc.setText("No Description Available");
				}
				
			}, DataManager.getInstance().getListNews().get(pos-1).getnewsID(), DataManager.getInstance().getListNews().get(pos-1).getTitle());
			// The panel opens without waiting for the request's outcome; its text is set by
			// whichever callback arrives.
			showDetail();
		}
	}

	/**
	 * List-level callbacks: start shows the spinner, and success and failure both hide it, redraw
	 * the adapter from DataManager's list and call onRefreshComplete so a pull gesture stops
	 * spinning.
	 */
	@Override
	public void onAPIStartLoad() 
	{
		progressBar.setVisibility(View.VISIBLE);
		networkError.setVisibility(View.GONE);
	}

	@Override
	public void onAPISuccesLoad() 
	{
		progressBar.setVisibility(View.GONE);
		networkError.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	/**
	 * Failure takes the same path as success, so the current list stays visible and the pull
	 * indicator is still released.
	 */
	@Override
	public void onAPIFailedLoad(String message) 
	{
		progressBar.setVisibility(View.GONE);
		networkError.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
}
