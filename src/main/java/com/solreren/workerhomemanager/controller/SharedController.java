package com.solreren.workerhomemanager.controller;

/** Created by SharedActivity; it calls no member yet. */
public class SharedController extends BaseController {
}
