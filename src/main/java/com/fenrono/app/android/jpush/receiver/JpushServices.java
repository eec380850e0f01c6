/*
 * Empty JCommonService subclass; keeps the JPush SDK service behaviour unchanged.
 */
package com.fenrono.app.android.jpush.receiver;

import cn.jpush.android.service.JCommonService;

public class JpushServices extends JCommonService {
}
