// Stand-in for play-services-base 17.x's internal interface com.google.android.gms.internal.base.zal
// (an executor factory), which zao in this folder implements.
package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

interface zal {

    ExecutorService a(int maxThread, ThreadFactory threadFactory, int priority);
}
