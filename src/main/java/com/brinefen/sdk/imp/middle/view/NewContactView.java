/*
 * Builds a feedback form screen inside a container activity, with text, a name, an optional mail,
 * a question type picked from a dialog, and up to three attached images. Picked images come back
 * through onResult keyed by slot number 1 to 3 and become pending image messages in msgList;
 * removePic compacts the slots when one is dropped. On send the fields are validated and posted
 * with WebAPI.createMessage. On a zero code the pending image messages and the text message are
 * stored through SQLFunction under the returned content id, and the screen then switches to
 * function code 20 and finishes. getimage and compressImage are static helpers that downsample a
 * file and JPEG-compress a bitmap.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewContactView implements IContainerView {

   /**
    * Width in pixels given to an add button once it shows a picked image; its height becomes
    * MATCH_PARENT at the same time.
    */
   private static final int WIDTH = 430;
	private static final int HEIGHT = 272;
	private Activity containerActivity;
	private String roleName;
	private String serverId;
	private String roleId;
	private EditText editContent;
	private EditText editName;
	private EditText editMail;
	/**
	 * Keyed by slot number 1 to 3, the same number used as that slot's picker request code, so
	 * onResult and removePic can find a slot's URI and buttons.
	 */
	private Map<Integer, Uri> uriMap;
	private Map<Integer, Button> buttonMap;
	private Map<Integer, Button> removeButtonMap;
	/**
	 * Holds uri.getPath() of every attached image; onResult ignores a pick whose path is already
	 * here, so one image cannot fill two slots.
	 */
	private Set<String> pathSet;
	/**
	 * Image messages waiting for a successful send; they get the server content id and are stored
	 * only then, and removePic rebuilds this list from the remaining URIs.
	 */
	private List<Message> msgList;
	/**
	 * Question type sent with the form, 1 to 4, set from the type dialog below.
	 */
	private int problemType= 1;

	public static final int RESULT_CLOSE = 100;

	/**
	 * Reads role name, server id and role id from the bundle to send unchanged with the form,
	 * inflates the layout by resource name and wires every control.
	 */
	public NewContactView(final VerticalContainerActivity activity,
						  final Bundle bundle) {
		containerActivity = activity;
		roleName = bundle.getString("roleName");
		serverId = bundle.getString("serverId");
		roleId = bundle.getString("roleId");
		uriMap=new HashMap<Integer,Uri>();
		buttonMap=new HashMap<Integer,Button>();
		removeButtonMap=new HashMap<Integer,Button>();
		pathSet=new HashSet<String>();
		msgList=new ArrayList<Message>();
		activity.setContentView(activity.getResources().getIdentifier("yofi_new_contact", "layout", activity.getPackageName()));

		TextView textTitle = activity.findViewById(activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName()));
		textTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier("title_contact", "string", activity.getPackageName())));

		Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back finishes the screen and discards the form and any attached images
				// without sending.
				activity.finish();
			}
		});

		editContent = activity.findViewById(activity.getResources().getIdentifier("edit_content", "id", activity.getPackageName()));
		editName = activity.findViewById(activity.getResources().getIdentifier("edit_name", "id", activity.getPackageName()));
		editMail = activity.findViewById(activity.getResources().getIdentifier("edit_mail", "id", activity.getPackageName()));

		editContent.setHint(activity.getResources()
				.getString(activity.getResources().getIdentifier("send_content", "string", activity.getPackageName())));
		editName.setHint(activity.getResources().getString(activity.getResources().getIdentifier("name", "string", activity.getPackageName())));
		editMail.setHint(activity.getResources().getString(activity.getResources().getIdentifier("mail", "string", activity.getPackageName())));

		final Button typeButton = activity.findViewById(activity.getResources().getIdentifier("typeButton", "id", activity.getPackageName()));
		final String messageTypeText = String.format(
				activity.getResources().getString(activity.getResources().getIdentifier("messageType", "string", activity.getPackageName()))
				);
		// The label is the prefix text plus the current type's text; the dialog rebuilds it the
		// same way after each choice.
		typeButton.setText(
				messageTypeText + String.format(activity.getResources().getString(activity.getResources().getIdentifier("game", "string", activity.getPackageName())))
		);
		typeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String []problemTypes = {
						String.format(activity.getResources().getString(activity.getResources().getIdentifier("game", "string", activity.getPackageName()))),
						String.format(activity.getResources().getString(activity.getResources().getIdentifier("proposal", "string", activity.getPackageName()))),
						String.format(activity.getResources().getString(activity.getResources().getIdentifier("account_number", "string", activity.getPackageName()))),
						String.format(activity.getResources().getString(activity.getResources().getIdentifier("payment", "string", activity.getPackageName())))
				};

				final String title = String.format(activity.getResources().getString(activity.getResources().getIdentifier("please_select_question_type", "string", activity.getPackageName())));
				final String cancel = String.format(activity.getResources().getString(activity.getResources().getIdentifier("cancel", "string", activity.getPackageName())));

				AlertDialog.Builder ad = new AlertDialog.Builder(activity);
				ad.setTitle(title).
						setItems(problemTypes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog index 0 to 3 becomes problem type 1 to 4, in the
								// order of problemTypes. The default of 1 matches the "game" text
								// the button starts with.
								problemType= which+1;
								typeButton.setText(messageTypeText + problemTypes[which]);
							}
						}).
						setNegativeButton(cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).
						create().
						show();
			}
		});
		TextView editImageText = activity.findViewById(activity.getResources().getIdentifier("edit_image", "id", activity.getPackageName()));
		editImageText.setText(activity.getResources()
				.getString(activity.getResources().getIdentifier("add_pic", "string", activity.getPackageName())));

		final RelativeLayout layout=activity.findViewById(activity.getResources().getIdentifier("contact_layout", "id", activity.getPackageName()));
		final int screenWidth=ScreenUtil.getScreenSize(activity)[0];
		// Each slot's request code equals its number, which is how onResult maps a picked image
		// back to that slot's add and remove buttons.
		for(int i=1;i<=3;i++){
			final int requestCode=i;
			Button button=activity.findViewById(activity.getResources().getIdentifier("btn_add_"+requestCode,"id", activity.getPackageName()));
			buttonMap.put(requestCode, button);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("ContactView","=============new Intent(Intent.ACTION_PICK");
					Intent intent=new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// setDataAndType replaces the contacts URI that the constructor set, so the
					// picker opens on the user's images of any image type.
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent,requestCode);
				}
			});


			Button removeButton=activity.findViewById(activity.getResources().getIdentifier("btn_remove_"+requestCode,"id", activity.getPackageName()));
			removeButtonMap.put(requestCode, removeButton);
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the slot so removePic drops that image and shifts the others down.
					removePic(requestCode);
				}

			});
		}

		Button btnSend = activity.findViewById(activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName()));

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = editContent.getText().toString().trim();
				final String name = editName.getText().toString().trim();
				final String mail = editMail.getText().toString().trim();

				// Checks run in this order and stop at the first failure with a toast: content
				// must be 1 to 200 characters after trimming, name 1 to 20, and mail may be empty
				// but otherwise must pass isEmailValid.
				if (content.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", activity.getPackageName())));
					return;
				}
				if (content.length() > 200) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_length_error", "string", activity.getPackageName())));
					return;
				}
				if (name.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_empty", "string", activity.getPackageName())));
					return;
				}
				if (name.length() > 20) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("name_length_error", "string", activity.getPackageName())));
					return;
				}

				if (mail.length() > 0 && !CommonUtils.instance().isEmailValid(mail)) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("mail_error", "string", activity.getPackageName())));
					return;
				}

				// Hides the keyboard before the loading dialog covers the form.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);

				String loadingMsg = activity.getResources().getString(activity.getResources().getIdentifier("sending", "string", containerActivity.getPackageName()));
				final LoadingDialog dialog = new LoadingDialog(activity, loadingMsg);
				dialog.show();

				WebAPI.createMessage(YoFiSdkImp.instance().getAccessToken(), content, name, mail,problemType, roleId, roleName, serverId,
						new WebAPICallback() {
							@Override
							public void onSuccess(JSONObject result) {
								dialog.dismiss();
								// These defaults stay when a key is absent, so contentId and msgId
								// are 0 unless data carries contentId and id.
								int code = 0;
								long contentId = 0;
								JSONObject jData = null;
								long msgId = 0L ;
								try {
									code = result.getInt("code");
									result.getString("msg");
									jData = result.getJSONObject("data");
									if (jData.has("contentId")) {
										contentId = jData.getLong("contentId");
									}

									if (jData.has("id")) {
										msgId = jData.getLong("id");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Code 0 is success. Pending image messages are stored first with
								// the new content id, then the list is cleared so no later send
								// can store them a second time.
								if (code == 0) {
									for (Message msg : msgList) {
										msg.setContentId(contentId);
										SQLFunction.insert(activity, new Object[]{msg.getId(), YoFiSdkImp.instance().getUuid(), msg.getContentId(), msg.getContent(), msg.getData(), msg.getPath(),
												msg.getType(), msg.getMsgType(), msg.getSenderId(), msg.getReceiverId(), msg.getCreateTime(), msg.getFlag(), msg.getMsgId(), msg.getUploaded()});
									}
									msgList.clear();

									// Seconds since the epoch, the same unit createMessage uses;
									// the server's createTime replaces it below through
									// updateCreateTime.
									long createTime = System.currentTimeMillis() / 1000;
									Message msg = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, 0, createTime);
									msg.setContentId(contentId);
									msg.setMsgId(msgId);
									SQLFunction.insert(activity, new Object[]{msg.getId(), YoFiSdkImp.instance().getUuid(), msg.getContentId(), msg.getContent(), msg.getData(), msg.getPath(),
											msg.getType(), msg.getMsgType(), msg.getSenderId(), msg.getReceiverId(), msg.getCreateTime(), msg.getFlag(), msg.getMsgId(), msg.getUploaded()});

									// SQLFunction.content is shared static state: it is created
									// for the new id, or reset to this id with flag 0, and then
									// written with the user's uuid.
									if (SQLFunction.content == null) {
										SQLFunction.content = new Content(contentId);
									} else {
										SQLFunction.content.setId(contentId);
										SQLFunction.content.setFlag(0);
									}
									SQLFunction.insertContent(activity, new Object[]{SQLFunction.content.getId(), SQLFunction.content.getFlag(), YoFiSdkImp.instance().getUuid()});

									try {
										SQLFunction.updateCreateTime(activity, new Object[]{jData.getString("createTime"), msg.getId()});
									} catch (JSONException e) {

									}

									// Opens the container on function code 20 with no transition
									// animation, then reports RESULT_CLOSE and finishes this
									// screen.
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("FUNCTION_CODE", 20);
									intent.putExtras(bundle);
									intent.setClass(activity, VerticalContainerActivity.class);
									activity.startActivity(intent);
									activity.overridePendingTransition(0, 0);
									activity.setResult(RESULT_CLOSE);
									activity.finish();
								} else {
									// Server codes map to string resources named error_code_ plus
									// the code, so code 5 reads error_code_5; onFailure uses the
									// same lookup.
									String codeText = String.format(activity.getResources().getString(activity.getResources().getIdentifier("error_code_" + code, "string", activity.getPackageName())));
									ToastUtils.show(activity, codeText);
								}
							}

							@Override
							public void onFailure(int code, String msg) {
								dialog.dismiss();
								String codeText = String.format(activity.getResources().getString(activity.getResources().getIdentifier("error_code_" + code, "string", activity.getPackageName())));
								ToastUtils.show(activity, codeText);
							}
						});
			}
		});
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onResult(final int requestCode, int resultCode, final Intent data) {

       
		// Cancelled picks change nothing. Any exception in this block, such as a stream that
		// cannot be opened, is printed and stops the remaining steps.
		if (resultCode == Activity.RESULT_OK){

			try {
				//得到图片的Uri
				Uri uri = data.getData();
				// A repeat of an attached image is dropped before any state changes.
				if(pathSet.contains(uri.getPath())){
					return;
				}
				// The image is sampled and encoded now, so the message already holds its bytes
				// when the user sends.
				Message imageMsg=createMessage(uri);
				msgList.add(imageMsg);

				Button button=buttonMap.get(requestCode);
				Button deleteButton=removeButtonMap.get(requestCode);
				//将图片转设置给Button背景
				Drawable addDrawable;
				try (InputStream in = containerActivity.getContentResolver().openInputStream(uri)) {
					addDrawable = Drawable.createFromStream(in, "src");
				}
				button.setBackground(addDrawable);
				//设置大小
				RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) button.getLayoutParams();
				layoutParams.width=WIDTH;
				layoutParams.height=RelativeLayout.LayoutParams.MATCH_PARENT;
				button.setLayoutParams(layoutParams);
				// Disabling the add button keeps a filled slot from being picked again; only its
				// remove button can clear it.
				button.setEnabled(false);
				deleteButton.setVisibility(View.VISIBLE);
				uriMap.put(requestCode, uri);
				// Reveals the next slot's add button; slot 3 has no next slot, which caps the form
				// at three images.
				if(buttonMap.containsKey(requestCode+1)){
					Button nextButton=buttonMap.get(requestCode+1);
					nextButton.setVisibility(View.VISIBLE);
					nextButton.setEnabled(true);
				}
				pathSet.add(uri.getPath());
		      
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}
	}


	/**
	 * Rather than clearing one slot, resets all three buttons to the hidden add state, then places
	 * the remaining images in slots from 1 upward. Example: with slots 1, 2 and 3 filled, removing
	 * slot 2 leaves two URIs that take slots 1 and 2, index ends at 2, and slot 3's add button is
	 * shown empty.
	 */
	private void removePic(int requestCode) {
		for(int i=1;i<=3;i++){
			Button button=buttonMap.get(i);
			Button delButton=removeButtonMap.get(i);
			button.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_add", "drawable", containerActivity.getPackageName()));
			button.setEnabled(true);
			button.setVisibility(View.GONE);
			delButton.setVisibility(View.GONE);
		}

		// The remaining URIs are copied out before the map is cleared, because their slot numbers
		// change.
		uriMap.remove(requestCode);
		List<Uri> uriList=new ArrayList<Uri>();
		for(Uri uri:uriMap.values()){
			uriList.add(uri);
		}
		uriMap.clear();
		pathSet.clear();
		// Image messages are rebuilt from the URIs through createMessage, so every remaining image
		// is decoded again.
		msgList.clear();
		int index=0;
		for(Uri uri:uriList){
			index++;

			uriMap.put(index, uri);
			pathSet.add(uri.getPath());
			Button button=buttonMap.get(index);
			Button delButton=removeButtonMap.get(index);
			button.setVisibility(View.VISIBLE);
			Drawable addDrawable;
			try (InputStream in = containerActivity.getContentResolver().openInputStream(uri)) {
				addDrawable = Drawable.createFromStream(in, "src");
				button.setBackground(addDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			button.setEnabled(false);
			delButton.setVisibility(View.VISIBLE);
			Message imageMsg=createMessage(uri);
			msgList.add(imageMsg);
		}
		// This add button was already re-enabled by the reset loop, so showing it is enough to
		// make it ready to pick.
		if(buttonMap.containsKey(index+1)){
			Button button=buttonMap.get(index+1);
			button.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Resolves the URI to a file path through the MediaStore DATA column, then decodes the file
	 * with a sample size from its shorter side: that side divided by 100 and truncated, or 2 when
	 * it is 100 or less. Example: a 1080 by 1920 image gives 10, which BitmapFactory rounds down
	 * to the power of two 8.
	 */
	private Message createMessage(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
	
		Cursor cursor = containerActivity.getContentResolver().query(uri, proj, null, null, null);
		cursor.moveToFirst();
		String path=cursor.getString(cursor.getColumnIndex(proj[0]));
		cursor.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills in the size fields of options and loads no pixels.
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(path, options);
		int originWH=Math.min(options.outHeight, options.outWidth);
		int size = 2;
		if(originWH>100) {
			size = (int) (originWH / 100.0F) ;
		};
		options.inJustDecodeBounds = false;
		options.inSampleSize = size;    
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
		// PNG is lossless, so quality 100 has no effect here; the encoded bytes become the message
		// data.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);    
		byte[] data= baos.toByteArray();
		long createTime = System.currentTimeMillis()/1000;
		// The image message has empty text and the PIC content type; the typed text goes into its
		// own message at send time.
		Message imageMsg=new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, 0, createTime);
		imageMsg.setData(data);
		imageMsg.setPath(path);
		return imageMsg;
	}


	/**
	 * Turns a drawable resource into a bitmap: above Lollipop it draws the drawable onto an
	 * ARGB_8888 canvas at its intrinsic size, which also covers vector drawables; otherwise it
	 * decodes the resource directly.
	 */
	private Bitmap getBitmap(Context context, int vectorDrawableId) {
		Bitmap bitmap = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
			bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
					vectorDrawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			vectorDrawable.draw(canvas);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
		}
		return bitmap;
	}

	/***
	 * 根据路径获得图片信息并按比例压缩，返回bitmap
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: a 1920 by 1080 image gives 1920 / 480 = 4, and a 1080 by 2400 one gives 2400 /
		// 800 = 3; a square image matches neither branch and keeps 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1; // 设置缩放比例
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		return compressImage(BitmapFactory.decodeFile(srcPath, newOpts));// 压缩好比例大小后再进行质量压缩
	}

	/***
	 * 对图片进行质量压缩，直到低于100KB，返回bitmap
	 */
	public static Bitmap compressImage(Bitmap image) {

		// The input bitmap is recycled at the end, so callers must not use it after this returns;
		// the result is a new decode of the final JPEG bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，100表示不压缩
		int options = 100;
		// Size is compared in whole KB after integer division, so 100.9 KB counts as 100 and ends
		// the loop.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		if (!image.isRecycled()) {
			image.recycle();
		}
		return bitmap;
	}

	/**
	 * This view handles no keys, touches or back presses itself; these callbacks return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
