/*
 * Builds a screen of single-choice photo groups from a JSON string passed in the intent, then
 * turns the picks into a '0'/'1' string for the submit screen. readIntentExtras parses the JSON
 * into single-choice items, into other items not yet audited as successful, and into a list of
 * fill-in types, then groups the single-choice items by category. setupViews needs those groups
 * and the container found by bindViews. On confirm every group must have an entry in selections.
 * The flags are then rebuilt from the unfinished items plus the selected photo numbers and sent to
 * SubmitDataActivity with the fill-in list.
 */
package cn.net.caldaria.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.R;
import cn.net.caldaria.salesamount.model.SalesDetail;
import cn.net.caldaria.salesamount.model.SalesGroup;

@SuppressLint("NewApi")
public class SelectResourcesActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton,confirmButton;
    private TextView titleView;
    /**
     * String keys with Integer photo numbers as values, read by applySelections; confirm requires
     * at least as many entries as there are groups.
     */
    Hashtable selections;
    private LinearLayout photoContainer;
	
    private String userTicket = "";
    private String agentNo = "";
	private String numberSequence = "";
	/**
	 * Stays -1 unless the JSON supplies a parseable value; initSelectionFlags replaces any value
	 * of zero or less with 30.
	 */
	private int maxPhotoCount = -1;
	
	private ArrayList unfinishedItems = new ArrayList();
	private ArrayList singleChoiceItems;
	private ArrayList itemNames;
	private List groups ;
	
	// One '0'/'1' flag per photo sequence number
	private static char[] selectionFlags;
	private String currentMark = "";
	
	private JSONObject resultJson = new JSONObject();

	// Groups the items by their category; the given list is emptied in the process
	public List groupItems(List singleChoiceItems)
	 {
		
		List list=new ArrayList();
		// A null list yields an empty result.
		if(singleChoiceItems!=null){
				while(!singleChoiceItems.isEmpty()){
					SalesDetail model=(SalesDetail) singleChoiceItems.get(0);
					singleChoiceItems.remove(model);
					SalesGroup group=new SalesGroup();
					group.getItems().add(model);
					group.setTitle(model.getCategory());
					int j=0;
					// A match is removed, which shifts later items left, so j advances only on a
					// mismatch. E.g. [A1,B,A2] with A1 taken leaves [B,A2]: B misses (j=1), A2
					// matches and is removed, and the loop ends with group A holding A1 and A2.
					while(j<singleChoiceItems.size()){
						SalesDetail other=(SalesDetail) singleChoiceItems.get(j);
						if(other.getCategory().equals(model.getCategory())){
							group.getItems().add(other);
							singleChoiceItems.remove(other);
							continue;
						}
						j++;
					}
					list.add(group);
				}
		}
		
		
		return list;
	}

  
	@Override
	public void bindViews() {
		backButton = (Button) findViewById(R.id.head_back_button);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title_textView);
		titleView.setText("选择拍摄资料");
		confirmButton = (Button)findViewById(R.id.confirm_button);
    	confirmButton.setOnClickListener(this);
    	photoContainer = (LinearLayout) findViewById(R.id.photo_container);
	}
	/**
	 * Photo numbers are 1-based, so number n sets flag n-1; numbers below 1, including the -1 from
	 * a failed parse, are ignored, as is a call made before the flags exist.
	 */
	public void markSelected(int seqNumber) {

		if (seqNumber >= 1 && selectionFlags != null) {
			selectionFlags[seqNumber - 1] = '1';
		}
	}
	/**
	 * Returns -1 for null, empty or unparseable input, so callers can treat -1 as "no number".
	 */
	public int parseIntSafe(String data) {

		int result = -1;

		if (data != null && !"".equals(data)) {
			try {
				result = Integer.parseInt(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void setupViews() {
		initSelectionFlags();
		// A new table each time the views are built, so earlier picks are dropped along with the
		// old buttons removed below.
		selections = new Hashtable();
		
    	photoContainer.removeAllViews();
		
		for (int i = 0; i < groups.size(); i++) {

			SalesGroup group = (SalesGroup) groups.get(i);

			View groupView = inflateItemView();
			TextView title = (TextView) groupView.findViewById(R.id.title_textView);
			title.setText(group.getTitle());
			RadioGroup itemGroup = (RadioGroup) groupView.findViewById(R.id.selectbutton_container);

			for (int j = 0; j < group.getItems().size(); j++) {
				final SalesDetail model = (SalesDetail) group.getItems().get(j);
				RadioButton button = new RadioButton(this);
				// Ids restart at 0 in each group, so they are unique only within one RadioGroup.
				button.setId(j);
				button.setText(model.getTitle());
				button.setTextSize(12.0f);
				button.setTextColor(getResources().getColorStateList(R.color.select_color));
				// The tag carries the photo number string exactly as given in the JSON.
				button.setTag(model.getPhotoNo());
				
				ImageView line = new ImageView(this);
				line.setBackgroundResource(R.drawable.line);

				itemGroup.addView(button);
				// A divider goes between buttons, never after the last one.
				if(j != group.getItems().size()-1){
					itemGroup.addView(line);
				}
			}

			itemGroup.setTag(group.getTitle());
			itemGroup.setOnCheckedChangeListener(new SelectResourcesCheckListener(this));
			photoContainer.addView(groupView);

		}
	}

	@Override
	public void readIntentExtras() {
		agentNo = getIntent().getStringExtra("agentno");
		userTicket = getIntent().getStringExtra("userticket");
		currentMark = getIntent().getStringExtra("currentMark");
    	String resultInfo = getIntent().getStringExtra("resultJson");
		try {
			// A string that fails to parse leaves resultJson as it was (an empty object at first),
			// so parseResultJson then finds none of its keys.
			resultJson = new JSONObject(resultInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parseResultJson();
		// groupItems empties singleChoiceItems, so from here on the items live only in groups;
		// with no photo list in the JSON, groups is empty.
		groups = groupItems(singleChoiceItems);
	}
	
	public View inflateItemView()
	 {

		return getLayoutInflater().inflate(R.layout.item_selection, null);
	}
	public void openSubmitActivity() {

		Intent intent = new Intent(this, SubmitDataActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("numberSequence", numberSequence);
		intent.putExtra("currentMark", currentMark);
		intent.putStringArrayListExtra("writeList", writeList);

		startActivity(intent);
	}
	private ArrayList writeList = new ArrayList();
	/**
	 * Each key is optional. A JSONException, such as an entry missing one of the string fields,
	 * stops parsing at that point and leaves the lists partly filled.
	 */
	public void parseResultJson() {

		try {
			
			if(resultJson.has("照片序号最大位数")){
				maxPhotoCount = parseIntSafe(resultJson.getString("照片序号最大位数"));
			}

			if(resultJson.has("拍照资料列表")){
				
				unfinishedItems = new ArrayList();
				
				singleChoiceItems = new ArrayList();
				itemNames = new ArrayList();
				
				JSONArray photoItems = resultJson.getJSONArray("拍照资料列表");
				for (int i = 0; i < photoItems.length(); i++) {

					JSONObject singleInformation = photoItems.getJSONObject(i);

					SalesDetail detail = new SalesDetail();
					detail.setPhotoNo(singleInformation.getString("照片序号"));
					detail.setTitle(singleInformation.getString("照片名称"));
					detail.setRequired(singleInformation.getString("是否必拍"));
					detail.setAuditStatus(singleInformation.getString("审核状态"));
					detail.setCategory(singleInformation.getString("照片类别"));
					detail.setChoiceType(singleInformation.getString("选择类型"));
			
					// Single-choice items become radio buttons; other items are kept only if their
					// audit status is not the success value, and their numbers are pre-set as
					// flags.
					if("单选".equals(singleInformation.getString("选择类型"))){
						singleChoiceItems.add(detail);
						itemNames.add(singleInformation.getString("照片名称"));
					}
					else{
						if(!"成功".equals(detail.getAuditStatus())){
							unfinishedItems.add(detail);
						}
					}
					
				}

			}
			if(resultJson.has("填写资料列表")){
				writeList = new ArrayList();

				JSONArray writeItems = resultJson.getJSONArray("填写资料列表");
				
				for (int i = 0; i < writeItems.length(); i++) {
					JSONObject singleInformation = writeItems.getJSONObject(i);
					if(singleInformation.has("资料类型")){
						// Entries whose type is missing or empty are skipped.
						if(!"".equals(singleInformation.getString("资料类型"))){
							writeList.add(singleInformation.getString("资料类型"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    
    public void applySelections()
	 {

		Enumeration keys = selections.keys();
		while (keys.hasMoreElements()) {
			String groupName = (String) keys.nextElement(); 
			markSelected((Integer) selections.get(groupName));  
		}
	}
    	
	public void initSelectionFlags() {

		if (maxPhotoCount <= 0) {
			maxPhotoCount = 30;
		}
		// E.g. a maximum of 5 gives "00000"; an unfinished item numbered 2 then makes it "01000".
		selectionFlags = new char[maxPhotoCount];
		for (int i = 0; i < selectionFlags.length; i++) {
			selectionFlags[i] = '0';
		}
		for(int i = 0;i<unfinishedItems.size();i++){
			SalesDetail model = (SalesDetail)unfinishedItems.get(i);
			markSelected(parseIntSafe(model.getPhotoNo()));
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_back_button:
			finish();
			break;
		case R.id.confirm_button:
			
			// Every group must have a pick before the flags are built.
			if(selections.size()<groups.size()){
				showMessage("请选择拍照资料");
				break;
			}
			
			// Flags are rebuilt from scratch so a repeated confirm carries no earlier picks:
			// unfinished items first, then the current selections.
			initSelectionFlags();
			applySelections();
			numberSequence = new String(selectionFlags);
			openSubmitActivity();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photoview);
	}

   
}
