// Plain stand-in for the Getui push SDK's task base class (com.igexin.base.core.task.BaseTask). Its
// one subclass, com.igexin.push.http.HttpResponseHandler, only needs a no-argument super().
package com.igexin.base.core.task;

public abstract class BaseTask {
}
