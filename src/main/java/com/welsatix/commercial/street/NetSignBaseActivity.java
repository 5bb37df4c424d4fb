/*
 * Base for the net-sign screens: after the parent's onCreate, it gets the ORMLite DAO for
 * NetSignBusinessInfomation so subclasses can read and update those records.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.welsatix.table.NetSignBusinessInfomation;

public class NetSignBaseActivity extends BaseHaveTopBackActivity {
	//数据库
	protected Dao<NetSignBusinessInfomation, Integer> netSignBusinessInfodao = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netSignBusinessInfodao = ormOpearationDao.getDao(NetSignBusinessInfomation.class);
	}
}
