/*
 * Declares an AppCompatActivity subclass that adds no members of its own.
 */
package ru.calbeto.maximaclient.payments.tinkoff.ui;

import androidx.appcompat.app.AppCompatActivity;

public class PayableActivity extends AppCompatActivity {
}
