package com.alvalix.connect.activities;

public class ImageSlideActivtiy extends PlainScreenActivity {
}
