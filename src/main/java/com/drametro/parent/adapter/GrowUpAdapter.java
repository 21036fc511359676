/*
 * Binds a list of ParentBean feed entries to list rows, choosing for each row a category icon, a
 * photo grid, a text or image body, a date label, and which "more" and comment-count controls
 * appear, all keyed on the entry's module id string. getView reuses row views through a
 * ViewHolder. A reused row keeps whatever visibility, text, colour and listeners the previous
 * entry left on it, so most branches set both the shown and the hidden state explicitly. Later
 * steps in getView override earlier ones for the "more" control, so their order decides what the
 * user sees. Taps start other screens, passing the entry's module id, id, photo list or row
 * position as extras. setCommentNum changes a count inside the same list that getView renders.
 */
package com.drametro.parent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.ui.BigImage;
import com.drametro.parent.ui.Comment;
import com.drametro.parent.ui.ImageInfo;
import com.drametro.parent.ui.More_Image;
import com.drametro.parent.ui.ShowDetilInfo;
import com.drametro.parent.utils.HeadIconImageView;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "ResourceAsColor", "ResourceAsColor", "ResourceAsColor" })
public class GrowUpAdapter extends BaseAdapter {

	// Static, so one list object is shared by every instance of this adapter for the life of the
	// process.
	public static ArrayList<CommentBean> comment_list = new ArrayList<CommentBean>();

	private Context mContext = null;
	// Parsed from the constructor's string argument. A non-numeric string makes Integer.valueOf
	// throw NumberFormatException, so construction fails before any other field is set.
	private int mMouldId = 0;
	private final Bitmap bitmap = null;
	private final LayoutInflater mInflater;

	private LocalVariable lv = null;
	DataSource datasource = null;

	// This is the caller's list object itself, not a copy. Entries the caller adds or edits, and
	// counts changed through setCommentNum, are what later getView calls render.
	private final ArrayList<ParentBean> arrList;

	Thread comment_trhead = null;

	Thread imageThread = null;

	private final boolean flag = true;
	
	
	// One loader per adapter, used for avatars, photo thumbnails and module 5 bodies. Every call
	// passes mContext cast to Activity.
	private final ImageLoader imageLoader;

	commentAdapter commentadapter = null;

	// Adds one to the entry's comment count, which is stored as a string: "3" parses to 3, becomes
	// 4 and is written back as "4". A null or non-numeric count throws NumberFormatException, and
	// a bad index throws IndexOutOfBoundsException. The row only shows the new value the next time
	// getView binds it, because the count text is copied from the bean there.
	public void setCommentNum(int position) {
		int num = 0;

		String commentNum = arrList.get(position).getCommentNum();

		num = Integer.parseInt(commentNum) + 1;
		commentNum = String.valueOf(num);
		arrList.get(position).setCommentNum(commentNum);
	}

	// The context must be an Activity, because getView casts it on every image load. mouldId must
	// parse as an int.
	public GrowUpAdapter(Context context, ArrayList<ParentBean> arr,
			String mouldId) {
		super();
		mContext = context;
		mMouldId = Integer.valueOf(mouldId);
		datasource = new DataSource(context);
		lv = new LocalVariable(context);
		mInflater = LayoutInflater.from(mContext);
		arrList = arr;
		imageLoader = new ImageLoader(mContext, true);
	}

	// A null list reports zero rows, so getView is never called for it.
	public int getCount() {
		return arrList == null ? 0 : arrList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	// The row index doubles as the id, so ids shift whenever entries are inserted or removed.
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings({ "deprecation" })
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// On first use the layout is inflated without a parent and its views are cached in a
		// ViewHolder kept as the row's tag. On reuse that holder is fetched back, so these lookups
		// happen once per row view. Other views are still looked up by id on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.baby_listitem, null);
			viewHolder = new ViewHolder();

			viewHolder.setTitle((TextView) convertView
					.findViewById(R.id.title));
			viewHolder.setContent((TextView) convertView
					.findViewById(R.id.content));
			viewHolder.setHeadIcon((HeadIconImageView) convertView
					.findViewById(R.id.head_icon));
			viewHolder.setStyle((ImageView) convertView
					.findViewById(R.id.style_img));

			viewHolder.setImageview1((ImageView) convertView
					.findViewById(R.id.p_imageview1));
			viewHolder.setImageview2((ImageView) convertView
					.findViewById(R.id.p_imageview2));
			viewHolder.setImageview3((ImageView) convertView
					.findViewById(R.id.p_imageview3));
			viewHolder.setImageview4((ImageView) convertView
					.findViewById(R.id.p_imageview4));

			viewHolder.setCttime((TextView) convertView
					.findViewById(R.id.wri_time));
			viewHolder.setWriter((TextView) convertView
					.findViewById(R.id.writer));
			viewHolder.setMore((TextView) convertView
					.findViewById(R.id.more_img));
			viewHolder.setCommentNum((TextView) convertView
					.findViewById(R.id.commentNum));

			viewHolder.setWri_date((TextView) convertView
					.findViewById(R.id.txt_year));
			viewHolder.setWri_day((TextView) convertView
					.findViewById(R.id.txt_day));

			viewHolder.setImageWebView((ImageView) convertView
					.findViewById(R.id.content5));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		String content;

		// The module id and content are dereferenced below without checks, so a null in either
		// throws NullPointerException. The module id must also parse as an int for the switch.
		final ParentBean bean = arrList.get(position);

		
		imageLoader.DisplayImage2(bean.getAvatar(), (Activity) mContext,
				viewHolder.getHeadIcon());
		
		

		
		// Ids that share a case share a drawable (2, 14 and 15; 5 and 10; 9 and 11). For ids
		// without a case the icon is left as it was.
		switch (Integer.parseInt(bean.getModuleId())) {
		case 1:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_grow_up));
			break;
		case 2:
		case 14:
		case 15:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_school_notice));
			break;
		case 3:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_teach_plan));
			break;
		case 4:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.style_food));
			break;
		case 5:
		case 10:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_class_photo));
			break;
		case 6:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_homework));
			break;
		case 7:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_baby_knowledge));
			break;
		case 8:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_attendce));
			break;
		case 9:
		case 11:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.parent_ic));
			break;
		case 12:
			viewHolder.getStyle().setImageDrawable(
					mContext.getResources().getDrawable(
							R.drawable.style_class_notice));
			break;
		default:
			break;
		}

		viewHolder.getTitle().setText(bean.getTitle());

		content = bean.getContent();

		// Restores views that module 8 or a photo-less entry hide. A reused row may arrive with
		// them gone.
		viewHolder.getHeadIcon().setVisibility(View.VISIBLE);
		viewHolder.getWriter().setVisibility(View.VISIBLE);
		viewHolder.getCttime().setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.linear_moduleId9).setVisibility(
				View.VISIBLE);

		// Photo modules 9, 10 and 11 choose their layout from the number of photos.
		if (bean.getModuleId().equals("9") || bean.getModuleId().equals("10")
				|| bean.getModuleId().equals("11")) {

			if (bean != null) {
				final ArrayList<String> list ;
				// The photo list must be non-null. Its size picks one of the layouts below, and
				// the listeners capture this list, so a tap opens the photos the row was bound
				// with.
				int len = bean.getPhotoList().size();
				
				list = bean.getPhotoList();
				// More than four photos: only the first four are shown, in the two-column grid
				// (p_l_left and p_l_right). The "more" control shows the total, e.g. seven photos
				// give "7".
				if(len>4)
				{
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.VISIBLE);
					viewHolder.getImageview1().setVisibility(View.VISIBLE);
					viewHolder.getImageview2().setVisibility(View.VISIBLE);
					viewHolder.getImageview3().setVisibility(View.VISIBLE);
					viewHolder.getImageview4().setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(bean.getPhotoList().get(0),
							(Activity) mContext, viewHolder.getImageview1());
					imageLoader.DisplayImage(bean.getPhotoList().get(1),
							(Activity) mContext, viewHolder.getImageview2());
					imageLoader.DisplayImage(bean.getPhotoList().get(2),
							(Activity) mContext, viewHolder.getImageview3());
					imageLoader.DisplayImage(bean.getPhotoList().get(3),
							(Activity) mContext, viewHolder.getImageview4());
					

					viewHolder.getMore().setVisibility(View.VISIBLE);
					viewHolder.getMore().setText(""+bean.getPhotoList().size());
					
					final String[] imageUri = new String[len];
					imageUri[0] = bean.getPhotoList().get(0);
					imageUri[1] = bean.getPhotoList().get(1);
					imageUri[2] = bean.getPhotoList().get(2);
					imageUri[3] = bean.getPhotoList().get(3);
					
					// Each thumbnail opens ImageInfo at its own index (0 to 3) with the whole list
					// and its size, so the viewer can page past the four shown. For example,
					// tapping the third thumbnail of seven gives page 2 and all 7.
					viewHolder.getImageview1().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
								go.putExtra("page", 0);
								go.putExtra("all", list.size());
								go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview2().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 1);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview3().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 2);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview4().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 3);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					
				}else{
				
					// Four or fewer photos: every case sets all four grid cells and the three
					// containers, so a reused row never keeps thumbnails from an earlier entry.
					switch (len) {
				// No photos: the whole photo block, including linear_moduleId9 that was shown at
				// the top of getView, is hidden.
				case 0:
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.GONE);
					viewHolder.getImageview1().setVisibility(View.GONE);
					viewHolder.getImageview2().setVisibility(View.GONE);
					viewHolder.getImageview3().setVisibility(View.GONE);
					viewHolder.getImageview4().setVisibility(View.GONE);

					convertView.findViewById(R.id.linear_moduleId9)
							.setVisibility(View.GONE);
					break;
				// A single photo goes to the separate top image p_imageview111 rather than the
				// grid. Tapping it opens BigImage with just that URL instead of the pager.
				case 1:
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.GONE);
					ImageView img111 = (ImageView) convertView
							.findViewById(R.id.p_imageview111);
					viewHolder.getImageview1().setVisibility(View.GONE);
					viewHolder.getImageview2().setVisibility(View.GONE);
					viewHolder.getImageview3().setVisibility(View.GONE);
					viewHolder.getImageview4().setVisibility(View.GONE);
					imageLoader.DisplayImage(bean.getPhotoList().get(0),
							(Activity) mContext, img111);
					final String imgUrl1 = bean.getPhotoList().get(0);
					img111.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, BigImage.class);
							go.putExtra("bigImageUrl", imgUrl1);
							mContext.startActivity(go);
						}
					});
					break;
				// Two photos fill the first two grid cells, and cells three and four are hidden.
				case 2:
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.VISIBLE);
					viewHolder.getImageview1().setVisibility(View.VISIBLE);
					viewHolder.getImageview2().setVisibility(View.VISIBLE);
					viewHolder.getImageview3().setVisibility(View.GONE);
					viewHolder.getImageview4().setVisibility(View.GONE);

					imageLoader.DisplayImage(bean.getPhotoList().get(0),
							(Activity) mContext, viewHolder.getImageview1());
					imageLoader.DisplayImage(bean.getPhotoList().get(1),
							(Activity) mContext, viewHolder.getImageview2());

					final String[] imageUri1 = new String[len];
					imageUri1[0] = bean.getPhotoList().get(0);
					imageUri1[1] = bean.getPhotoList().get(1);
					
					viewHolder.getImageview1().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
								go.putExtra("page", 0);
								go.putExtra("all", list.size());
								go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview2().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 1);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					
					break;
				// Three photos fill three cells, and only the fourth is hidden.
				case 3:
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.VISIBLE);
					viewHolder.getImageview1().setVisibility(View.VISIBLE);
					viewHolder.getImageview2().setVisibility(View.VISIBLE);
					viewHolder.getImageview3().setVisibility(View.VISIBLE);
					viewHolder.getImageview4().setVisibility(View.GONE);
					imageLoader.DisplayImage(bean.getPhotoList().get(0),
							(Activity) mContext, viewHolder.getImageview1());
					imageLoader.DisplayImage(bean.getPhotoList().get(1),
							(Activity) mContext, viewHolder.getImageview2());
					imageLoader.DisplayImage(bean.getPhotoList().get(2),
							(Activity) mContext, viewHolder.getImageview3());

					final String[] imageUri2 = new String[len];
					imageUri2[0] = bean.getPhotoList().get(0);
					imageUri2[1] = bean.getPhotoList().get(1);
					imageUri2[2] = bean.getPhotoList().get(2);
					viewHolder.getImageview1().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
								go.putExtra("page", 0);
								go.putExtra("all", list.size());
								go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview2().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 1);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview3().setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 2);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					break;
				// Exactly four photos fill the grid. Unlike the over-four case, no count is
				// written to the "more" control here.
				case 4:
					convertView.findViewById(R.id.p_l_top).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.p_l_right).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.p_l_left).setVisibility(
							View.VISIBLE);
					viewHolder.getImageview1().setVisibility(View.VISIBLE);
					viewHolder.getImageview2().setVisibility(View.VISIBLE);
					viewHolder.getImageview3().setVisibility(View.VISIBLE);
					viewHolder.getImageview4().setVisibility(View.VISIBLE);
					
					String uri1 = bean.getPhotoList().get(0);
					String uri2 = bean.getPhotoList().get(1);
					String uri3 = bean.getPhotoList().get(2);
					String uri4 = bean.getPhotoList().get(3);
					
					imageLoader.DisplayImage(bean.getPhotoList().get(0),
							(Activity) mContext, viewHolder.getImageview1());
					imageLoader.DisplayImage(bean.getPhotoList().get(1),
							(Activity) mContext, viewHolder.getImageview2());
					imageLoader.DisplayImage(bean.getPhotoList().get(2),
							(Activity) mContext, viewHolder.getImageview3());
					imageLoader.DisplayImage(bean.getPhotoList().get(3),
							(Activity) mContext, viewHolder.getImageview4());
					viewHolder.getImageview1().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 0);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview2().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 1);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview3().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 2);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					viewHolder.getImageview4().setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent go = new Intent(mContext, ImageInfo.class);
							go.putExtra("page", 3);
							go.putExtra("all", list.size());
							go.putStringArrayListExtra("imgUrl", list);
							mContext.startActivity(go);
						}
					});
					break;
				}
				
				// With four or fewer photos, "more" depends only on the content being longer than
				// 190 characters, and its text is blanked either way.
				if(bean.getContent().length()>190){
					viewHolder.getMore().setVisibility(View.VISIBLE);
					viewHolder.getMore().setText("");
				}else{
					viewHolder.getMore().setVisibility(View.GONE);
					viewHolder.getMore().setText("");
				}
				}
				
				// Set for every photo-module row, even when "more" is hidden. The entry is read
				// from arrList by position at click time, so the tap reflects the list as it is
				// then. It opens More_Image with the photo list, module id and content id.
				viewHolder.getMore().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent go = new Intent();
								go.setClass(mContext, More_Image.class);
								ArrayList<String> list = arrList
										.get(position).getPhotoList();
								go.putStringArrayListExtra("imgUrl",
										list);
								go.putExtra("moduleId", arrList.get(position)
										.getModuleId());
								go.putExtra("contentId", arrList.get(position)
										.getId());
								mContext.startActivity(go);
							}
						});
			}

		} else if (bean.getModuleId().equals("4")
				|| bean.getModuleId().equals("3")
				|| bean.getModuleId().equals("12")
				|| bean.getModuleId().equals("14")
				|| bean.getModuleId().equals("15")) {
			// Text modules 3, 4, 12, 14 and 15 show "more" only for content over 190 characters. A
			// tap opens ShowDetilInfo with the module id and content id.
			if (bean.getContent().length() > 190) {
				viewHolder.getMore().setVisibility(View.VISIBLE);
				viewHolder.getMore().setText(
						"");

			} else {
				viewHolder.getMore().setVisibility(View.GONE);
				viewHolder.getMore().setText(
						"");
			}

			viewHolder.getMore().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent t = new Intent();
					Intent go = new Intent(mContext,
							ShowDetilInfo.class);
					go.putExtra("moduleId", arrList.get(position)
							.getModuleId());
					go.putExtra("contentId", arrList.get(position).getId());
					mContext.startActivity(go);

				}
			});

		} else {
			// Every other module hides "more" here. The length check and module 7 below may show
			// it again.
			viewHolder.getMore().setVisibility(View.GONE);
		}

		// The count is hidden for modules 7, 8, 12, 14 and 15 and shown for the rest. Both states
		// are set because rows are reused.
		if (bean.getModuleId().equals("7") || bean.getModuleId().equals("8")
				|| bean.getModuleId().equals("12")
				|| bean.getModuleId().equals("14")
				|| bean.getModuleId().equals("15")) {
			viewHolder.getCommentNum().setVisibility(View.GONE);
		} else {
			viewHolder.getCommentNum().setVisibility(View.VISIBLE);
		}

		// Runs after the module branches and applies to every module. Content over 200 characters
		// shows "more" with the length as its text, e.g. 250 characters give "250". It also
		// replaces any listener set above, including the More_Image one on photo rows, with a
		// ShowDetilInfo one.
		if (bean.getContent().length() > 200) {
			viewHolder.getMore().setVisibility(View.VISIBLE);
			viewHolder.getMore().setText(
					"" + bean.getContent().length());
			viewHolder.getMore().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent t = new Intent();
					Intent go = new Intent(mContext,
							ShowDetilInfo.class);
					go.putExtra("moduleId", arrList.get(position)
							.getModuleId());
					go.putExtra("contentId", arrList.get(position).getId());
					mContext.startActivity(go);

				}
			});
		}

		// Tapping the count opens Comment with the module id, entry id, title and row position.
		// That position is the same index setCommentNum takes.
		viewHolder.getCommentNum().setOnClickListener(new OnClickListener() {

			Map<String, String> map = new HashMap<String, String>();

			@Override
			public void onClick(View v) {
				Intent go = new Intent(mContext, Comment.class);
				go.putExtra("moduleId", arrList.get(position).getModuleId());
				go.putExtra("id", arrList.get(position).getId());
				go.putExtra("position", position);
				go.putExtra("title", arrList.get(position).getTitle());
				mContext.startActivity(go);
			}
		});

		// Non-photo modules hide the whole photo area, since a reused row may come from a photo
		// entry whose grid was visible.
		if (bean.getModuleId().equals("9") || bean.getModuleId().equals("10")
				|| bean.getModuleId().equals("11")) {

		} else {
			viewHolder.getImageview1().setVisibility(View.GONE);
			viewHolder.getImageview2().setVisibility(View.GONE);
			viewHolder.getImageview3().setVisibility(View.GONE);
			viewHolder.getImageview4().setVisibility(View.GONE);
			convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.p_l_right).setVisibility(View.GONE);
			convertView.findViewById(R.id.p_l_left).setVisibility(View.GONE);
			convertView.findViewById(R.id.linear_moduleId9).setVisibility(
					View.GONE);
		}

		// For module 5 the content string is treated as an image location and loaded into
		// imageWebView, with the text view hidden. For all other modules the reverse visibility is
		// set.
		if (bean.getModuleId().equals("5")) {

			viewHolder.getContent().setVisibility(View.GONE);
			viewHolder.getImageWebView().setVisibility(View.VISIBLE);

			imageLoader.DisplayImage(content, (Activity) mContext,
					viewHolder.getImageWebView());


		} else {
			viewHolder.getContent().setVisibility(View.VISIBLE);
			viewHolder.getImageWebView().setVisibility(View.GONE);

			// The asset font is created on every bind of a text row. It is skipped when the
			// release string contains "2.1".
			if (!Build.VERSION.RELEASE.contains("2.1")) {
				Typeface mFace = Typeface.createFromAsset(
						mContext.getAssets(), "fonts/W5.TTF");
				viewHolder.getContent().setTypeface(mFace);
			}
			viewHolder.getContent().setText(content);

		}

		viewHolder.getCttime().setText(bean.getCtime());

		String cdate = bean.getCdate();
		// The two literal labels are shown as-is at 24sp with the day line blank. null, "null",
		// empty or hyphen-free values blank both lines. The null test comes before indexOf so a
		// null value short-circuits instead of throwing.
		if ("今天".equals(cdate)) {

			viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					24.0f);
			viewHolder.getWri_date().setText("今天");
			viewHolder.getWri_day().setText("");
		} else if ("昨天".equals(cdate)) {
			viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					24.0f);
			viewHolder.getWri_date().setText("昨天");
			viewHolder.getWri_day().setText("");
		} else if (cdate == null || "null".equalsIgnoreCase(cdate)
				|| "".equals(cdate)
				|| cdate.indexOf("-") == (-1)) {
			viewHolder.getWri_date().setText("");
			viewHolder.getWri_day().setText("");
		} else {
			viewHolder.getWri_date().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					12.0f);
			// The value is split at the first hyphen, so "Y-M-D" shows "Y." at 12sp over "M.D",
			// with any further hyphens turned into dots. The pieces go into the instance fields
			// day and year.
			day = cdate.substring(cdate.indexOf("-") + 1, cdate.length());

			year = cdate.substring(0, cdate.indexOf("-"));
			viewHolder.getWri_date().setText(year + ".");
			viewHolder.getWri_day().setText(day.replace("-", "."));

		}

		// "gone" has no hyphen, so the date branch above already blanked it. Here it also hides
		// the row's top section. Any other value shows that section again for reused rows.
		if ("gone".equals(bean.getCdate())) {
			View view = convertView.findViewById(R.id.baby_up_top);
			view.setVisibility(View.GONE);

		} else {
			View view = convertView.findViewById(R.id.baby_up_top);
			view.setVisibility(View.VISIBLE);

		}

		// Module 8 hides "more", the avatar, the writer and the time. The top of getView makes the
		// last three visible again for other modules.
		if (bean.getModuleId().equals("8")) {
			viewHolder.getMore().setVisibility(View.GONE);
			viewHolder.getHeadIcon().setVisibility(View.GONE);
			viewHolder.getWriter().setVisibility(View.GONE);
			viewHolder.getCttime().setVisibility(View.GONE);
		}

		// Module 8 content is large, green and centred. All other modules are reset to 21sp, black
		// and left-aligned, so a reused row does not keep that styling.
		if (bean.getModuleId().equals("8")) {
			viewHolder.getContent().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					27.0f);
			viewHolder.getContent().setTextColor(
					mContext.getResources().getColor(R.color.green));
			viewHolder.getContent().setGravity(Gravity.CENTER);
		} else {
			viewHolder.getContent().setTextSize(TypedValue.COMPLEX_UNIT_SP,
					21.0f);
			viewHolder.getContent().setTextColor(
					mContext.getResources().getColor(R.color.black));
			viewHolder.getContent().setGravity(Gravity.LEFT);

		}

		// Modules 9 and 11 get a different title colour and swap which left marker is visible.
		// Others get the reverse, so both states are always set.
		if (bean.getModuleId().equals("9") || bean.getModuleId().equals("11")) {
			viewHolder.getTitle().setTextColor(
					mContext.getResources().getColor(R.color.ziti_ls));
			convertView.findViewById(R.id.left_img1).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.left_img).setVisibility(View.GONE);
		} else {
			viewHolder.getTitle().setTextColor(
					mContext.getResources().getColor(R.color.ziti_huisi));
			convertView.findViewById(R.id.left_img1).setVisibility(View.GONE);
			convertView.findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		}

		viewHolder.getWriter().setText(bean.getTeacherName());
		// Copied from the bean's string, so a count changed by setCommentNum appears the next time
		// the row is bound.
		viewHolder.getCommentNum().setText(bean.getCommentNum());

		if (bean.getView().trim().equals("0")) {

		}

		// Module 7 runs last. It always shows "more" with blank text and a ShowDetilInfo listener,
		// overriding the length text and listener set by the over-200 check.
		if (bean.getModuleId().equals("7")) {
			viewHolder.getMore().setVisibility(View.VISIBLE);
			viewHolder.getMore().setText("");
			viewHolder.getMore().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent t = new Intent();
					Intent go_detil = new Intent(mContext,
							ShowDetilInfo.class);
					go_detil.putExtra("moduleId", arrList.get(position)
							.getModuleId());
					go_detil.putExtra("contentId", arrList.get(position)
							.getId());
					mContext.startActivity(go_detil);
				}
			});
		}
		return convertView;
	}

	// Divides pixels by display density, then adds 0.5 before truncating, which rounds positive
	// results to the nearest integer. For example, 45 px at density 2.0 gives 22.5 + 0.5 = 23.0,
	// so 23.
	private int px2dp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	// Holds the views looked up when a row is first inflated. It is stored as the row's tag and
	// fetched again each time the row view is reused. The getters return exactly the references
	// the setters stored.
	static final class ViewHolder {

		HeadIconImageView headIcon;
		ImageView style;
		ImageView imageview1;
		ImageView imageview2;
		ImageView imageview3;
		ImageView imageview4;
		WebView webview;
		ImageView imageWebView;

		TextView wri_date;
		TextView wri_day;

		TextView day;
		TextView vistNum;
		TextView commentNum;
		TextView more;

		public HeadIconImageView getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(HeadIconImageView headIcon) {
			this.headIcon = headIcon;
		}

		public ImageView getStyle() {
			return style;
		}

		public void setStyle(ImageView style) {
			this.style = style;
		}

		public ImageView getImageview1() {
			return imageview1;
		}

		public void setImageview1(ImageView imageview1) {
			this.imageview1 = imageview1;
		}

		public ImageView getImageview2() {
			return imageview2;
		}

		public void setImageview2(ImageView imageview2) {
			this.imageview2 = imageview2;
		}

		public ImageView getImageview3() {
			return imageview3;
		}

		public void setImageview3(ImageView imageview3) {
			this.imageview3 = imageview3;
		}

		public ImageView getImageview4() {
			return imageview4;
		}

		public void setImageview4(ImageView imageview4) {
			this.imageview4 = imageview4;
		}

		public WebView getWebview() {
			return webview;
		}

		public void setWebview(WebView webview) {
			this.webview = webview;
		}

		public ImageView getImageWebView() {
			return imageWebView;
		}

		public void setImageWebView(ImageView imageWebView) {
			this.imageWebView = imageWebView;
		}

		public TextView getDay() {
			return day;
		}

		public void setDay(TextView day) {
			this.day = day;
		}

		public TextView getWri_date() {
			return wri_date;
		}

		public void setWri_date(TextView wri_date) {
			this.wri_date = wri_date;
		}

		public TextView getWri_day() {
			return wri_day;
		}

		public void setWri_day(TextView wri_day) {
			this.wri_day = wri_day;
		}

		public TextView getVistNum() {
			return vistNum;
		}

		public void setVistNum(TextView vistNum) {
			this.vistNum = vistNum;
		}

		public TextView getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(TextView commentNum) {
			this.commentNum = commentNum;
		}

		public TextView getMore() {
			return more;
		}

		public void setMore(TextView more) {
			this.more = more;
		}

		public TextView getWriter() {
			return writer;
		}

		public void setWriter(TextView writer) {
			this.writer = writer;
		}

		TextView writer;

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}

		public TextView getCttime() {
			return cttime;
		}

		public void setCttime(TextView cttime) {
			this.cttime = cttime;
		}

		TextView title;
		TextView content;
		TextView cttime;
	}

	// Scratch strings written by getView's date branch on each bind. They are shared by all rows,
	// so they only hold meaningful values during a single getView call.
	String day;
	String time;
	String year;
}
