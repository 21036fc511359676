/*
 * Binds a caller-supplied list of ParentBean notes to rows of a list view, reusing each inflated
 * row through a ViewHolder stored as the row's tag. For each row, getView fills the avatar,
 * teacher name, title, content text, creation time, a date header and the comment count. It then
 * lays out up to four photo thumbnails according to how many photo URLs the bean carries. Clicks
 * on thumbnails, on the more label and on the comment count start other activities, passing URLs,
 * indexes and ids as intent extras. setCommentNum lets a caller bump one bean's stored comment
 * count in the same list the rows are read from.
 */
package com.drametro.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.parent.R;
import com.drametro.parent.bean.CommentBean;
import com.drametro.parent.bean.ParentBean;
import com.drametro.parent.gateway.DataSource;
import com.drametro.parent.ui.BigImage;
import com.drametro.parent.ui.Comment;
import com.drametro.parent.ui.ImageInfo;
import com.drametro.parent.ui.More_Image;
import com.drametro.parent.utils.Constants;
import com.drametro.parent.utils.DateUtil;
import com.drametro.parent.utils.LocalVariable;
import com.drametro.parentImg.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List adapter whose item count and row contents come straight from list_data, so any change to
 * that list shows up on the next getView or getCount call.
 */
public class ParentNoteAdapter extends BaseAdapter {

    /**
     * Must be an Activity at run time, because getView casts it to Activity for every image load;
     * any other Context throws ClassCastException on the first row.
     */
    private Context mContext = null;
    /**
     * Holds the caller's list by reference, so adding or removing beans outside the adapter
     * changes what getCount and getView see.
     */
    private final ArrayList<ParentBean> list_data;
    private LayoutInflater mInflater = null;
/**
 * One loader per adapter; it is used for both the avatar and the photo thumbnails of every row.
 */
private final ImageLoader imageLoader;
    private LocalVariable lv = null;
    DataSource datasource = null;
    Thread comment_trhead = null;
    private final boolean flag = true;
    @Override
    public int getCount() {
        // Row count equals the current size of the shared list; an empty list gives zero rows and
        // getView is never called.
        int count = list_data.size();
        return count;
    }

    /**
     * Adds one to the comment count stored on the bean at position, e.g. "7" becomes "8". The
     * count is kept as a string, so it is parsed, incremented and written back. Only the bean
     * changes; the visible row shows the new number once getView runs again for it.
     */
    public void setCommentNum(int position) {
        String numString=list_data.get(position).getCommentNum();
        // Throws NumberFormatException if the stored count is null, empty or not a whole number,
        // and leaves the bean unchanged in that case.
        int num=Integer.parseInt(numString);
        num=num+1;
        String numString1=String.valueOf(num);
        list_data.get(position).setCommentNum(numString1);
    }
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the context for inflation, intents and image loading, and wraps the caller's list
     * without copying it.
     */
    public ParentNoteAdapter(Context context, ArrayList<ParentBean> arr) {
        this.mContext = context;
        list_data = arr;
        datasource = new DataSource(context);
        lv = new LocalVariable(context);
        mInflater = LayoutInflater.from(mContext);
        // The loader is created once here and shared by every row this adapter binds.
        imageLoader = new ImageLoader(context,true);
    }
    public ArrayList<CommentBean> comment_list = new ArrayList<CommentBean>();
    /**
     * day and year are scratch fields written while a dated row is bound; they hold only the last
     * dated row's split values.
     */
    String day;
    String year;
    String time;
    commentAdapter comment_adapter;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        // No view to reuse: inflate the row layout and look up each child once, then store the
        // holder as the tag so later recycles skip findViewById for these views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.parent_notes_item, null);
            viewholder = new ViewHolder();
            viewholder.setTitle((TextView) convertView.findViewById(R.id.p_title));
            viewholder.setIcon((ImageView) convertView.findViewById(R.id.p_head_icon));
            viewholder.setWriter((TextView) convertView.findViewById(R.id.p_writer));
            viewholder.setImageview1((ImageView) convertView.findViewById(R.id.p_imageview1));
            viewholder.setImageview2((ImageView) convertView.findViewById(R.id.p_imageview2));
            viewholder.setImageview3((ImageView) convertView.findViewById(R.id.p_imageview3));
            viewholder.setImageview4((ImageView) convertView.findViewById(R.id.p_imageview4));
            viewholder.setContent((TextView) convertView.findViewById(R.id.p_content));
            viewholder.setCommentNum((TextView) convertView.findViewById(R.id.p_commentNum));
            viewholder.setYear((TextView) convertView.findViewById(R.id.p_txt_year));
            viewholder.setDate((TextView) convertView.findViewById(R.id.p_txt_day));
            viewholder.setCttime((TextView) convertView.findViewById(R.id.p_txt_time));
            viewholder.setMore((TextView) convertView.findViewById(R.id.p_more));
            convertView.setTag(viewholder);
        } else {
            // Recycled row: the holder stored as the tag when this view was first inflated already
            // points at its children.
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Reads the bean for this position. The click listeners below read list_data again when
        // they fire, not when the row is bound.
        ParentBean bean = list_data.get(position);
        // Loads the author's avatar into the icon view; this cast is where a non-Activity context
        // fails.
        imageLoader.DisplayImage2(bean.getAvatar(), (Activity)mContext, viewholder.getIcon());
        viewholder.getWriter().setText(bean.getTeacherName());
        // The custom font from the app's assets is applied to the content text only when the
        // platform release string does not contain "2.1"; otherwise the content keeps the layout's
        // font.
        if(Build.VERSION.RELEASE.contains("2.1")){
        }else{
        Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/W5.TTF");
        viewholder.getContent().setTypeface(mFace);
        }
        viewholder.getContent().setText(bean.getContent());
        if (bean != null) {
            // The photo count picks the layout: zero hides the whole photo area, one uses a
            // separate single large image, two to four use the grid, and more than four fills the
            // grid with the first four.
            int len = bean.getPhotoList().size();
            // The same list object goes into every ImageInfo intent below, and its current size is
            // sent as the "all" extra.
            final ArrayList<String> list = bean.getPhotoList();
            // Made visible first so that a row recycled from a photo-less note shows its photo
            // area again; only case 0 hides it.
            convertView.findViewById(R.id.linear2).setVisibility(View.VISIBLE);
            switch (len) {
                // No photos: every photo container and all four grid images are hidden, then the
                // outer area is collapsed too.
                case 0:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.GONE);
                    viewholder.getImageview1().setVisibility(View.GONE);
                    viewholder.getImageview2().setVisibility(View.GONE);
                    viewholder.getImageview3().setVisibility(View.GONE);
                    viewholder.getImageview4().setVisibility(View.GONE);
                    convertView.findViewById(R.id.linear2).setVisibility(View.GONE);
                    break;
                // One photo: only the top container is shown and it uses its own image view, not
                // the four grid views, which are all hidden.
                case 1:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.GONE);
                    // This view is not in the holder, so it is looked up on every bind.
                    ImageView img111 = (ImageView) convertView.findViewById(R.id.p_imageview111);
                    viewholder.getImageview1().setVisibility(View.GONE);
                    viewholder.getImageview2().setVisibility(View.GONE);
                    viewholder.getImageview3().setVisibility(View.GONE);
                    viewholder.getImageview4().setVisibility(View.GONE);
                    imageLoader.DisplayImage(bean.getPhotoList().get(0), ((Activity)mContext), img111);
                    // Captured for the click handler, which opens BigImage with this single URL
                    // instead of the paged ImageInfo viewer the grid uses.
                    final String imgUrl1 = bean.getPhotoList().get(0);
                    img111.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                         Intent go=new Intent(mContext,BigImage.class);
                         go.putExtra("bigImageUrl",imgUrl1);
                         mContext.startActivity(go);
                        }
                    });
                    break;
                // Two photos: the left and right containers are shown with grid images 1 and 2; 3
                // and 4 are hidden so a recycled row cannot show stale thumbnails.
                case 2:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.VISIBLE);
                    viewholder.getImageview1().setVisibility(View.VISIBLE);
                    viewholder.getImageview2().setVisibility(View.VISIBLE);
                    viewholder.getImageview3().setVisibility(View.GONE);
                    viewholder.getImageview4().setVisibility(View.GONE);
                    imageLoader.DisplayImage(bean.getPhotoList().get(0),((Activity)mContext), viewholder.getImageview1());
                    imageLoader.DisplayImage(bean.getPhotoList().get(1), ((Activity)mContext), viewholder.getImageview2());
                    final String string = bean.getPhotoList().get(0);
                    final String string2 = bean.getPhotoList().get(1);
                    // Each grid thumbnail opens ImageInfo at its own zero-based index with the
                    // full URL list, e.g. tapping the second of two photos sends page 1 and all 2.
                    viewholder.getImageview1().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 0);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview2().setOnClickListener(new View.OnClickListener() {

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
                // Three photos: grid images 1 to 3 are shown and loaded, the fourth is hidden.
                // Tapping image n sends page n-1 and all 3.
                case 3:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.VISIBLE);
                    viewholder.getImageview1().setVisibility(View.VISIBLE);
                    viewholder.getImageview2().setVisibility(View.VISIBLE);
                    viewholder.getImageview3().setVisibility(View.VISIBLE);
                    viewholder.getImageview4().setVisibility(View.GONE);
                    final String string1 = bean.getPhotoList().get(0);
                    String string3 = bean.getPhotoList().get(1);
                    String string4 = bean.getPhotoList().get(2);
                    imageLoader.DisplayImage(bean.getPhotoList().get(0), ((Activity)mContext), viewholder.getImageview1());
                    imageLoader.DisplayImage(bean.getPhotoList().get(1), ((Activity)mContext), viewholder.getImageview2());
                    imageLoader.DisplayImage(bean.getPhotoList().get(2), ((Activity)mContext), viewholder.getImageview3());
                    viewholder.getImageview1().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 0);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview2().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 1);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview3().setOnClickListener(new View.OnClickListener() {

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
                // Four photos: all four grid images are shown and each opens ImageInfo at its
                // index, 0 to 3, with all 4.
                case 4:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.VISIBLE);
                    viewholder.getImageview1().setVisibility(View.VISIBLE);
                    viewholder.getImageview2().setVisibility(View.VISIBLE);
                    viewholder.getImageview3().setVisibility(View.VISIBLE);
                    viewholder.getImageview4().setVisibility(View.VISIBLE);
                    final String ss = bean.getPhotoList().get(0);
                    String ss1 = bean.getPhotoList().get(1);
                    String ss2 = bean.getPhotoList().get(2);
                    String ss3 = bean.getPhotoList().get(3);
                    imageLoader.DisplayImage(bean.getPhotoList().get(0), ((Activity)mContext), viewholder.getImageview1());
                    imageLoader.DisplayImage(bean.getPhotoList().get(1), ((Activity)mContext), viewholder.getImageview2());
                    imageLoader.DisplayImage(bean.getPhotoList().get(2), ((Activity)mContext), viewholder.getImageview3());
                    imageLoader.DisplayImage(bean.getPhotoList().get(3), ((Activity)mContext), viewholder.getImageview4());
                    viewholder.getImageview1().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 0);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview2().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 1);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview3().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 2);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview4().setOnClickListener(new View.OnClickListener() {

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
                // More than four photos: only the first four URLs are loaded into the grid and the
                // rest are reached through the more label or the paged viewer. For a note with 6
                // photos the label shows "6" and tapping the third thumbnail sends page 2 and all
                // 6.
                default:
                    convertView.findViewById(R.id.p_l_top).setVisibility(View.GONE);
                    convertView.findViewById(R.id.p_l_right).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.p_l_left).setVisibility(View.VISIBLE);
                    viewholder.getImageview1().setVisibility(View.VISIBLE);
                    viewholder.getImageview2().setVisibility(View.VISIBLE);
                    viewholder.getImageview3().setVisibility(View.VISIBLE);
                    viewholder.getImageview4().setVisibility(View.VISIBLE);
                    String qqq = bean.getPhotoList().get(0);
                    String www = bean.getPhotoList().get(1);
                    String eee = bean.getPhotoList().get(2);
                    String rrr = bean.getPhotoList().get(3);
                    imageLoader.DisplayImage(bean.getPhotoList().get(0), ((Activity)mContext), viewholder.getImageview1());
                    imageLoader.DisplayImage(bean.getPhotoList().get(1), ((Activity)mContext), viewholder.getImageview2());
                    imageLoader.DisplayImage(bean.getPhotoList().get(2), ((Activity)mContext), viewholder.getImageview3());
                    imageLoader.DisplayImage(bean.getPhotoList().get(3), ((Activity)mContext), viewholder.getImageview4());
                    // Set here for this case only; rows with four or fewer photos get their more
                    // label reset by the length check after the switch.
                    viewholder.getMore().setVisibility(View.VISIBLE);
                    viewholder.getMore().setText("" + bean.getPhotoList().size());
                    // Listeners are replaced on every bind, so a recycled row never opens the
                    // previous bean's photos from a visible thumbnail.
                    viewholder.getImageview1().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 0);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview2().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 1);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview3().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent go = new Intent(mContext, ImageInfo.class);
                            go.putExtra("page", 2);
                            go.putExtra("all", list.size());
                            go.putStringArrayListExtra("imgUrl", list);
                            mContext.startActivity(go);

                        }
                    });
                    viewholder.getImageview4().setOnClickListener(new View.OnClickListener() {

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
            // with more than four photos the more label keeps the photo count
            if (len <= 4) {
            // With four or fewer photos, the label is shown, with empty text, only when the
            // content is longer than 190 characters. A 191-character note shows it and a
            // 190-character note hides it.
            if(list_data.get(position).getContent().length()>190){
                viewholder.getMore().setVisibility(View.VISIBLE);
                viewholder.getMore().setText("");
            }else{
                viewholder.getMore().setVisibility(View.GONE);
                viewholder.getMore().setText("");
            }
            }
        }
        // The more label opens More_Image with the bean's full URL list, the module id constant
        // and the bean's id. The bean is looked up by position when the click happens.
        viewholder.getMore().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent go = new Intent();
                go.setClass(mContext, More_Image.class);
                ArrayList<String> list = list_data.get(position).getPhotoList();
                go.putStringArrayListExtra("imgUrl", list);
                go.putExtra("moduleId", Constants.PARENT_MODULID);
                go.putExtra("contentId", list_data.get(position).getId());
                mContext.startActivity(go);
            }
        });
        // Title and time text are set unconditionally, so recycled rows never keep another bean's
        // values.
        viewholder.getTitle().setText(bean.getTitle());
        viewholder.getCttime().setText(bean.getCtime());
        // The date header has three forms: one of two fixed labels in 24sp, a split date in 12sp,
        // or blank text when the value is missing or has no dash.
        String s=bean.getCdate();
            // The fixed labels are shown whole in the year view, and the day view is cleared.
            if("今天".equals(s)){
                viewholder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                viewholder.getYear().setText("今天");
                viewholder.getDate().setText("");
            }else if("昨天".equals(s)){
                viewholder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                viewholder.getYear().setText("昨天");
                viewholder.getDate().setText("");
            }else{
                // Only a non-null value that is not the text "null", not empty and contains a dash
                // is treated as a date; anything else, including "gone", falls to the blank
                // branch.
                if(s!=null&& !"null".equalsIgnoreCase(s)&& !"".equals(s)&&s.indexOf("-")!=-1){
                    // A fixed time is appended so DateUtil receives a date-time string. If it
                    // returns the second fixed label, that label is shown instead of the numeric
                    // date.
                    String a=DateUtil.formatDateTime(s+" 01:00");
                  if(a.equals("昨天")){
                      viewholder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                      viewholder.getYear().setText("昨天");
                      viewholder.getDate().setText("");
                  }else{
                // Numeric dates use the smaller size, because a recycled row may have been set to
                // 24sp by a label branch.
                viewholder.getYear().setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                // Everything after the first dash becomes the day part. For "aaaa-bb-cc", year is
                // "aaaa" and day is "bb-cc", so the row reads "aaaa." then "bb.cc".
                day = s.substring(s.indexOf("-")+1, s.length()); //day
                year = s.substring(0, s.indexOf("-"));//year
                viewholder.getYear().setText(year+".");
                viewholder.getDate().setText(day.replace("-", "."));
                    }
                }else{
                    // Missing or dashless values blank both views but do not reset the text size
                    // set by an earlier bind.
                    viewholder.getYear().setText("");
                    viewholder.getDate().setText("");
                }
            }
            // The value "gone" hides the row's top header block; any other value shows it, which
            // undoes the hiding on a recycled row.
            if("gone".equals(bean.getCdate())){
                View view = convertView.findViewById(R.id.parent_notes_item_top);
                view.setVisibility(View.GONE);
            }else{
                View view = convertView.findViewById(R.id.parent_notes_item_top);
                view.setVisibility(View.VISIBLE);
            }
            // Shows the stored count string as-is; setCommentNum changes this value only on the
            // bean.
            viewholder.getCommentNum().setText(bean.getCommentNum());
        if(bean.getView().trim().equals("0")){
        }
        viewholder.getComment_content();
        viewholder.getComment_list();
        // Tapping the comment count opens Comment for this note, with the values read from
        // list_data when tapped.
        viewholder.getCommentNum().setOnClickListener(new View.OnClickListener() {
            Map<String, String> map = new HashMap<String, String>();
            @Override
            public void onClick(View v) {
                Intent go=new Intent(mContext,Comment.class);
                go.putExtra("moduleId",list_data.get(position).getModuleId());
                go.putExtra("id",list_data.get(position).getId());
                // The list index is passed along; it is the same kind of index setCommentNum
                // takes.
                go.putExtra("position",position);
                go.putExtra("title",list_data.get(position).getTitle());
                mContext.startActivity(go);
            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row only sets
     * their contents.
     */
    class ViewHolder {
        /**
         * Grid thumbnails one to four, filled in order from the first four photo URLs.
         */
        ImageView imageview1;
        ImageView imageview2;
        ImageView Icon;
        ImageView imageview3;
        ImageView imageview4;
        TextView content;
        TextView cttime;
        TextView commentNum;
        TextView vistNum;
        TextView title;
        TextView year;
        TextView date;
        /**
         * Serves as the overflow label: it shows the photo count when there are more than four
         * photos, shows empty text for long content, and opens More_Image when tapped.
         */
        TextView more;
        TextView writer;
        EditText comment_content;
        ListView comment_list;
        public TextView getWriter() {
            return writer;
        }
        public void setWriter(TextView writer) {
            this.writer = writer;
        }
        public ListView getComment_list() {
            return comment_list;
        }

        public void setComment_list(ListView comment_list) {
            this.comment_list = comment_list;
        }

        public EditText getComment_content() {
            return comment_content;
        }

        public void setComment_content(EditText comment_content) {
            this.comment_content = comment_content;
        }

        public ImageView getIcon() {
            return Icon;
        }

        public void setIcon(ImageView icon) {
            Icon = icon;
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

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public TextView getMore() {
            return more;
        }

        public void setMore(TextView more) {
            this.more = more;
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

        public TextView getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(TextView commentNum) {
            this.commentNum = commentNum;
        }

        public TextView getVistNum() {
            return vistNum;
        }

        public void setVistNum(TextView vistNum) {
            this.vistNum = vistNum;
        }

        public TextView getYear() {
            return year;
        }

        public void setYear(TextView year) {
            this.year = year;
        }

        public TextView getDate() {
            return date;
        }

        public void setDate(TextView date) {
            this.date = date;
        }

    }

}
