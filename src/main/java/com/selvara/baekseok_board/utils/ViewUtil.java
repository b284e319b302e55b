/*
 * Android view helpers built around the ":[id]" mention marker, plus fragment swapping, text
 * trimming and recursive enabling. AddBubble appends a marker to an EditText and covers it with an
 * image. getBitmap renders that image on the shared thread pool through MakeBmCall,
 * createContactTextView and convertViewToDrawable. checkBubbleText passes a found match to
 * convertStrToBubble, which swaps each marker for its colored id; removeGarbegeBubbleWord makes
 * the same swap without color, and isDuplicateBubble keeps an id from being added twice. Their
 * offset arithmetic rests on bubbleExtraSpace.
 */
package com.selvara.baekseok_board.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {

	// 버블 형식 :[id]
	private static String preBubble = ":[";
	private static String sufBubble = "]";
	/**
	 * ":[" plus "]" is 3 characters; each removed marker shortens the text by this much, which the
	 * replace loops use to shift later match offsets.
	 */
	public static int bubbleExtraSpace = preBubble.length() + sufBubble.length();
	/**
	 * Shared by every getBitmap call, so at most five renders run at once.
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(5);  


	public static void setHtmlText(Context context, View v, int strId){
		if( context != null && v != null && strId != 0 && v instanceof TextView ){
			((TextView)v).setText(Html.fromHtml(context.getString(strId)));
		}
	}
	
	public static void replaceFragment(FragmentActivity fa, int replaceId, Fragment fragment, boolean isAddBack, String TAG){
		FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
		
		if( TAG != null ){
			ft.replace(replaceId, fragment, TAG);
		}else{
			ft.replace(replaceId, fragment);
		}
		
		if( isAddBack ){
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	
	public static void replaceFragment(FragmentActivity fa, int replaceId, Fragment fragment, boolean isAddBack){
		replaceFragment( fa, replaceId, fragment, isAddBack, null );
	}
	
	/**
	 * Shows tvMore when the text was cut by lines or by length, hides it otherwise, and returns
	 * the text to display.
	 */
	public static String cutToSetText(TextView tvMore, String text, int lines, int outputLength){
		String result = null;
		if( tvMore == null || text == null ){
			result = null;
		}else{
			int visibility = View.GONE;
			int beforlength = 0;
			String tempStr = StringUtil.cutLine(text, lines);
			
			if( tempStr != null ){
				text = tempStr;
				visibility = View.VISIBLE;
			}
		
			beforlength = text.length();
			// Over the limit, the first outputLength-1 characters are kept: outputLength 10 keeps
			// 9.
			if( beforlength > outputLength ){
				text = text.substring(0, outputLength-1);
				visibility = View.VISIBLE;
			}
		
			tvMore.setVisibility(visibility);
			result = text;
		}

		return result;
	}

	public static void replaceFragment(FragmentActivity fa, int replaceId, Fragment fragment){
		// The fragment's class name labels the back-stack entry.
		String backStateName =  fragment.getClass().getName();
		FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
		
		ft.replace(replaceId, fragment);
		ft.addToBackStack(backStateName);	
		ft.commit();
	}

	public static void redrawRow(final AbsListView lv, final Object obj) {
		final int start = lv.getFirstVisiblePosition();
		// Only visible rows have child views, and a row's child index is its position minus the
		// first visible position.
		for(int i=start, j=lv.getLastVisiblePosition();i<=j;i++){
			try{
				if(obj != lv.getItemAtPosition(i))
					continue;
				View view = lv.getChildAt(i-start);
				// Passing the existing child as convertView lets the adapter rebind that row in
				// place; the loop stops at the first identical item, even if this throws.
				lv.getAdapter().getView(i, view, lv);
			}catch(Exception e){}
			break;
		}
	}


	/**
	 * :[id] 형식이 있으면 색상을 입혀 표시하고, 없으면 그대로 표시
	 */
	public static void checkBubbleText(Context context, TextView tv, String text, int cr){
		if( context != null && tv != null && text != null ){
			Pattern p = Pattern.compile(":\\[(.*?)\\]");
			Matcher m = p.matcher(text);
			// The matcher is passed on at its first match, because convertStrToBubble reads
			// group(1) before it calls find again.
			if (m.find()) {
				convertStrToBubble(context, tv, text, m, cr);
			} else {
				tv.setText(text);
			}
		}
	}



	public static void convertStrToBubble(Context context, TextView tv, String text, Matcher m, int cr){
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(text);
		int count = -1;
		do {
			String id = m.group(1);
			++count;
			// Matcher offsets refer to the original text, but each earlier replacement shortened
			// the builder by 3. For "a :[bob] :[x]", the first marker at 2..8 becomes "bob",
			// colored over 2..5. The second, at 9..13, is replaced at 6..10 and colored at 6..7. A
			// failing marker is skipped silently.
			int adjustSpace = bubbleExtraSpace * count;
			int adjustSpaceEnd = bubbleExtraSpace * (count+1);

			try {
				sb.replace(m.start() - adjustSpace, m.end() - adjustSpace, id);
				sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(cr)), 
						m.start() - (bubbleExtraSpace * count), 
						m.end() - (adjustSpaceEnd), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {

			}
		} while (m.find());

		tv.setText(sb);
	}

	public static boolean isDuplicateBubble(String userID, String text){
		boolean bool = false;

		if( userID != null && text != null ){

			Pattern p = Pattern.compile(":\\[" + Pattern.quote(userID) + "\\]");
			Matcher m = p.matcher(text);
			bool = m.find();
		}
		return bool;
	}
	
	public static Object convertViewToDrawable( View view ) {
		// UNSPECIFIED lets the view take its natural size, which becomes the bitmap size.
		int spec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED);
		view.measure( spec, spec );
		view.layout( 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight() );

		Bitmap b = Bitmap.createBitmap( view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );
		c.translate( -view.getScrollX(), -view.getScrollY() );
		view.draw( c );
		view.setDrawingCacheEnabled( true );
		Bitmap cacheBmp = view.getDrawingCache();
		// A mutable copy is taken before the cache is destroyed. The return type is Object, so
		// callers cast to BitmapDrawable.
		Bitmap viewBmp = cacheBmp.copy( Bitmap.Config.ARGB_8888, true );
		view.destroyDrawingCache();

		return new BitmapDrawable( viewBmp );

	}

	public static TextView createContactTextView( Activity activity, String id, boolean isExistBg ){
		TextView tvTemp = new TextView(activity);
		tvTemp.setText(id);
		tvTemp.setTextColor(activity.getResources().getColor(R.color.bubbleColor));
		float dp	= DimUtil.getDensity(activity);
		float textSize 	= 15 * dp;
		tvTemp.setTextSize(textSize);
		if(isExistBg){
			tvTemp.setBackgroundResource(R.drawable.contact_bubbles_shape);
		}
		return tvTemp;
	}
	
	public static class MakeBmCall implements Callable<Bitmap>{
		Activity activity;
		String id;
		boolean isExistBg;

		public MakeBmCall(Activity activity, String id, boolean isExistBg) {
			this.activity = activity;
			this.id = id;
			this.isExistBg = isExistBg;
		}

		@Override
		public Bitmap call() throws Exception {
			TextView tvTemp = ViewUtil.createContactTextView(activity, id, isExistBg);
			BitmapDrawable bd	= (BitmapDrawable) ViewUtil.convertViewToDrawable(tvTemp);
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
			Bitmap bm	= bd.getBitmap();
			return bm;
		}
	}
	
	private static Bitmap getBitmap(Activity activity, String id, boolean isExistBg){
		Bitmap bm	= null; 
		// The caller blocks in get until the render ends; any Throwable leaves null, and an
		// OutOfMemoryError caught here also clears the ImageLoader memory cache.
		Future<Bitmap> f = executorService.submit(new MakeBmCall(activity, id, isExistBg));
		try{
			bm = f.get();
		}catch(Throwable e){
			if(e instanceof OutOfMemoryError){
				ImageLoader.getInstance().clearMemoryCache();
			}
		}
		return bm;
	}
	
	public static void AddBubble(Activity activity, EditText tvBoardContent, String userID, int maxLenth){


		if( MainUserCtrl.getInstance(activity).isLogon() ){

			// Adds only when the current length plus the id and its 3 marker characters fit in
			// maxLenth (10 + 3 + 3 = 16 fits a limit of 16) and ":[id]" is not already present.
			if( (tvBoardContent.length() + userID.length() + bubbleExtraSpace <= maxLenth ) 
					&& !ViewUtil.isDuplicateBubble(userID, tvBoardContent.getText().toString()) ){

				try{
					SpannableStringBuilder sb = new SpannableStringBuilder();
					sb.append(tvBoardContent.getText());
					Bitmap bd = getBitmap(activity, userID, true);
					sb.append(preBubble);
					sb.append(userID);
					sb.append(sufBubble);
					// The span starts at the ':' just appended, so the whole ":[id]" is drawn as
					// the bubble image while the text still holds the marker.
					sb.setSpan(new ImageSpan(bd) , 
							sb.length() - (userID.length() + bubbleExtraSpace), 
							sb.length(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Appended after the exclusive span, so the space stays plain text; the cursor
					// then moves to the end.
					sb.append(" ");
					tvBoardContent.setText(sb);
					tvBoardContent.setSelection(tvBoardContent.length());
				}catch(Exception e){}
			}
		}
	}

	/**
	 * :[id] 형식의 버블 표기를 제거하고 id만 남김
	 */
	public static String removeGarbegeBubbleWord(Context context, String content){
		String result = null;
		if( context == null || content == null ){
			result = null;
		}else{
			Pattern p = Pattern.compile(":\\[(.*?)\\]");
			Matcher m = p.matcher(content);
			
			int count = -1;
			StringBuilder sb = new StringBuilder(content);
			// Shifts left by 3 per earlier marker, as in convertStrToBubble: "x :[a] :[b]" becomes
			// "x a b".
			while (m.find()) {
				String id = m.group(1);
				++count;
				int adjustSpace = bubbleExtraSpace * count;
				try {
					sb.replace(m.start() - adjustSpace, m.end() - adjustSpace, id);
				} catch (Exception e) {
	
				}
			}
			
			result = sb.toString();
		}
		return result;
	}
	
	
	/**
	 * Sets the view first, then every descendant of a ViewGroup, depth-first.
	 */
	public static void setEnableAll(View v, boolean value)
    {
        if (v != null) //prevent NullPointerException.
        {
            // true if the desired to be enabled;set false to disable
            v.setEnabled(value); //disable the container or enable it.
             
            if(v instanceof ViewGroup) { //check if the Container is ViewGroup
                //in not null and is really Container ;cast the view as Container
                ViewGroup viewGroup = (ViewGroup) v;
                //iterate through the children
                for (int i=0; i < viewGroup.getChildCount(); i++) {
                    //call the function with each and every children and the same value
                    //continue this execution while you hit a View
                    ViewUtil.setEnableAll(viewGroup.getChildAt(i), value);
                }
            }
        }
    }
}
