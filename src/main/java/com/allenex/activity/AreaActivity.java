/*
 * Shows a two-level list of areas and opens LoginActivity1 with the chosen area's code, login
 * type, name and description. Areas come from the network when connected, or otherwise from the
 * AreaDao cache, and a network load also writes its result back to that cache. The network
 * callback stores the list in the shared `areas` field and posts a message to `handler`, which
 * builds the tree on the UI thread and closes the progress dialog. After the view is set up,
 * onCreate looks for an app-specific downloads directory, records it in GlobalModel and starts an
 * update check when online; if there is no such directory, the dialog's only button closes every
 * activity in ActivityTaskManager.
 */
package com.allenex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.allenex.dao.AreaDao;
import com.allenex.model.Area;
import com.allenex.model.GlobalModel;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.update.UpdateManager4phone;
import com.allenex.util.ActivityTaskManager;
import com.allenex.util.NetWorkUtil;
import com.allenex.view.TreeViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends RootActivity {

	/**
	 * Top-level areas, where index i is group i of the list; every listener indexes into it, so it
	 * must always match the nodes given to the adapter.
	 */
	private List<Area> areas;
	private ExpandableListView mList;
	private TreeViewAdapter mAdapter;
	/**
	 * Created on the first network load and reused afterwards; the handler dismisses it after each
	 * message.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
		initView();
		// Registered under the class name with the same manager whose closeAllActivity the
		// no-storage dialog calls.
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(),
				this);
		// Returns null when shared storage is unavailable, which is the case the dialog below
		// handles.
		File path = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (null == path) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.notify))
					.setMessage(getString(R.string.nosd))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityTaskManager.getInstance()
											.closeAllActivity();
								}
							}).show();
		} else {
			// Stored with a trailing slash, so a path such as .../Download becomes .../Download/
			// and file names can be appended directly.
			GlobalModel.setSd_PATH(path.getPath() + "/");
			if (NetWorkUtil.isNetworkConnected(this)) {
				UpdateManager4phone manager = new UpdateManager4phone(this);
				manager.checkUpdate(false);
			}
		}

	}

	/**
	 * The tree is set up first because the offline branch calls updateAreaTree synchronously, and
	 * that needs mAdapter and mList to exist.
	 */
	private void initView() {
		initAreaTree();
		if (NetWorkUtil.isNetworkConnected(this)) {
			getAllAreas();
		} else {
			getAllAreasOffLine();
		}

	}

	/**
	 * The callbacks never touch views. They only post a message, and handleMessage does the UI
	 * work on the thread that created the handler.
	 */
	private void getAllAreas() {
		if (NetWorkUtil.isNetworkConnected(this)) {
			NetWork netWork = new NetWork();
			netWork.getAllAreas(new CallBackListener() {

				@Override
				public void onIOException(IOException e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(Object object, String methodName) {
					Message msg = new Message();
					msg.what = CallbackCode.GetAllAreas;
					// Assigned before the message is sent, so updateAreaTree sees the new list.
					// Both failure callbacks leave `areas` unchanged.
					areas = (ArrayList<Area>) object;
					handler.sendMessage(msg);
					// cache the areas for offline use
					AreaDao areaDao = new AreaDao(AreaActivity.this);
					areaDao.savaAreas(areas);
				}
			});

			// ProgressDialog.show creates and shows the dialog on the first call; later calls
			// reuse the same instance and show it again.
			if (null == progressDialog) {
				progressDialog = ProgressDialog.show(this, null,
						getString(R.string.getareas), true);
			}
			progressDialog.show();
		} else {
			new AlertDialog.Builder(this).setTitle(getString(R.string.notify))
					.setMessage(getString(R.string.networkunavailable))
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	private void getAllAreasOffLine() {
		AreaDao areaDao = new AreaDao(AreaActivity.this);
		areas = areaDao.getAreas();
		// With an empty or missing cache, only the first-use prompt appears and the list stays
		// empty until a network load succeeds.
		if (areas == null || areas.size() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("第一次使用请连接网络...").setPositiveButton("确定", null)
					.show();

		} else {
			updateAreaTree();
		}
	}

	private void initAreaTree() {
		mAdapter = new TreeViewAdapter(this);
		mList = (ExpandableListView) findViewById(R.id.arealist);
		mList.setGroupIndicator(null);
		mList.setDivider(null);
		mList.setCacheColorHint(Color.TRANSPARENT);

		// keep only one group expanded at a time
		mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just expanded, using the size of `areas` as
				// the group count.
				for (int i = 0; i < areas.size(); i++) {
					if (groupPosition != i) {
						mList.collapseGroup(i);
					}
				}
			}
		});

		mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only leaf areas open the login screen. Returning false keeps the default expand
				// and collapse behaviour for groups that have children.
				if (areas.get(groupPosition).isLeaf()) {
					String areaCode = areas.get(groupPosition).getAreaCode();
					int loginType = areas.get(groupPosition).getLoginType();
					String des = areas.get(groupPosition).getDescription();
					String name = areas.get(groupPosition).getAreaName();
					// The group path sets both area code and type in GlobalModel, while the child
					// path below sets only the code.
					GlobalModel.getInstance().setAreaCode(areaCode);
					GlobalModel.getInstance().setAreaType(loginType);
					Intent intent = new Intent(AreaActivity.this,
							LoginActivity1.class);
					intent.putExtra("des", des);
					intent.putExtra("name", name);
					intent.putExtra("areaCode", areaCode);
					intent.putExtra("loginType", loginType);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				return false;
			}
		});

		mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View view,
					int parent, int children, long arg4) {
				// Marks the tapped child as selected in the adapter before the screen changes.
				mAdapter.setHasChecked(parent, children);
				String areaCode = areas.get(parent).getChlidrens()
						.get(children).getAreaCode();
				int loginType = areas.get(parent).getChlidrens().get(children)
						.getLoginType();
				String des = areas.get(parent).getChlidrens().get(children)
						.getDescription();
				String name = areas.get(parent).getChlidrens().get(children)
						.getAreaName();
				GlobalModel.getInstance().setAreaCode(areaCode);
				Intent intent = new Intent(AreaActivity.this,
						LoginActivity1.class);
				intent.putExtra("des", des);
				intent.putExtra("name", name);
				intent.putExtra("areaCode", areaCode);
				intent.putExtra("loginType", loginType);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				return false;
			}

		});

	}

	/**
	 * Appends one node per area to the adapter's node list, so group positions equal indexes in
	 * `areas`. For example, A (a leaf) and B (with children b1 and b2) become nodes A:[] and
	 * B:[b1,b2].
	 */
	private void updateAreaTree() {
		if (areas != null) {
			List<TreeViewAdapter.TreeNode> treeNode = mAdapter.GetTreeNode();
			for (int i = 0; i < areas.size(); i++) {
				TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
				node.parent = areas.get(i).getAreaName();
				if (!areas.get(i).isLeaf()) {
					for (int ii = 0; ii < areas.get(i).getChlidrens().size(); ii++) {
						node.childs.add(areas.get(i).getChlidrens().get(ii)
								.getAreaName());
					}
				}
				treeNode.add(node);
			}
			mAdapter.UpdateTreeNode(treeNode);
			// The adapter is attached only here, after it has nodes.
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CallbackCode.GetAllAreas:
				updateAreaTree();
				break;
			case CallbackCode.NETWORKERROR:
				new AlertDialog.Builder(AreaActivity.this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.networkerror))
						.setPositiveButton(getString(R.string.ok), null).show();
				break;
			default:
				break;
			}

			// Runs for every message, including unknown codes, so each load attempt ends with the
			// dialog closed.
			progressDialog.dismiss();
		}

	};

}
