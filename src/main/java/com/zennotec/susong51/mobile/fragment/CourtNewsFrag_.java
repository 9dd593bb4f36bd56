/*
 * Subclass of CourtNewsFrag that supplies its runtime wiring. onCreate sets the title string and
 * the four helper beans before the superclass's onCreate runs. onCreateView inflates
 * frag_court_news when the superclass returns no view, and onViewCreated binds the list view, lets
 * each bean finish its own setup, then calls the superclass's init. The addData, showMsg,
 * refreshComplete and delayRefresh overrides repost their superclass call through one Handler,
 * while fetchNewData and fetchOldData run theirs on BackgroundExecutor, so callers may invoke them
 * from any thread. builder() creates instances with an empty argument Bundle.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.FyCache_;
import com.zennotec.susong51.mobile.logic.NewsLogic_;
import com.zennotec.susong51.mobile.pojo.NewsInfo;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.utils.NewsUtils_;

import java.util.List;

public final class CourtNewsFrag_
  extends CourtNewsFrag
{
  private View contentView_;
  /**
   * Created along with the fragment, so it posts to the Looper of the thread that constructs it.
   * Every reposted superclass call below runs on that thread, not on the caller's thread.
   */
  private Handler handler_ = new Handler();

  /**
   * Must run before super.onCreate so the title and beans are already set when the superclass's
   * onCreate runs. Each bean comes from its getInstance_ for the hosting activity.
   */
  private void init_(Bundle savedInstanceState)
  {
    this.title = getActivity().getResources().getString(R.string.tab_title_courtnews);
    this.newsLogic = NewsLogic_.getInstance_(getActivity());
    this.fyCache = FyCache_.getInstance_(getActivity());
    this.newsUtils = NewsUtils_.getInstance_(getActivity());
    this.netUtils = NetUtils_.getInstance_(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A non-null view from the superclass wins. The layout is only inflated as a fallback, without
    // being attached to the container.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null)
      this.contentView_ = inflater.inflate(R.layout.frag_court_news, container, false);
    return this.contentView_;
  }

  /**
   * Searches only inside the view kept by onCreateView and returns null before that view exists,
   * so lookups only work from onViewCreated onwards.
   */
  public View findViewById(int id)
  {
    if (this.contentView_ == null)
      return null;
    return this.contentView_.findViewById(id);
  }

  @Override
  public void addData(final List<NewsInfo> newsList, final boolean isClear)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Runtime exceptions are logged and swallowed, so a failure inside a posted task does not
        // propagate into the Handler's thread.
        try
        {
          CourtNewsFrag_.super.addData(newsList, isClear);
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  @Override
  public void showMsg(final String msg)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CourtNewsFrag_.super.showMsg(msg);
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  @Override
  public void refreshComplete(final boolean isRefresh)
  {
    this.handler_.post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CourtNewsFrag_.super.refreshComplete(isRefresh);
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  @Override
  public void delayRefresh()
  {
    // Runs the superclass's delayRefresh 200 ms after the post, on the Handler's thread.
    this.handler_.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CourtNewsFrag_.super.delayRefresh();
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    }
    , 200L);
  }

  @Override
  public void fetchNewData()
  {
    // The fetch runs off the calling thread on BackgroundExecutor, and runtime errors thrown there
    // are only logged.
    BackgroundExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CourtNewsFrag_.super.fetchNewData();
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  @Override
  public void fetchOldData()
  {
    BackgroundExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          CourtNewsFrag_.super.fetchOldData();
        }
        catch (RuntimeException e)
        {
          Log.e("CourtNewsFrag_", "A runtime exception was thrown while executing code in a runnable", e);
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // The superclass goes first. afterSetContentView_ then relies on contentView_, which
    // onCreateView set earlier in the fragment lifecycle.
    super.onViewCreated(view, savedInstanceState);
    afterSetContentView_();
  }

  private void afterSetContentView_()
  {
    // The list must be bound and every bean's afterSetContentView_ called before init(), which
    // runs last.
    this.lvNewsList = ((PullToRefreshListView)findViewById(R.id.list_news));
    ((NewsLogic_)this.newsLogic).afterSetContentView_();
    ((FyCache_)this.fyCache).afterSetContentView_();
    ((NewsUtils_)this.newsUtils).afterSetContentView_();
    ((NetUtils_)this.netUtils).afterSetContentView_();
    init();
  }

  /**
   * Every builder starts with an empty argument Bundle, and build attaches it to a fresh
   * CourtNewsFrag_.
   */
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  public static class FragmentBuilder_
  {
    private Bundle args_;

    private FragmentBuilder_()
    {
      this.args_ = new Bundle();
    }

    public CourtNewsFrag build()
    {
      CourtNewsFrag_ fragment_ = new CourtNewsFrag_();
      fragment_.setArguments(this.args_);
      return fragment_;
    }
  }
}
